/*
 * Wraps a HeadlineItemView as a row holder and passes each bind call, with all four arguments,
 * straight to that view, so the view decides how the entry is shown.
 */
package cn.welverex.lzm.ugc.adapter.headline.viewholder

import androidx.lifecycle.LifecycleOwner
import cn.welverex.lzm.ugc.data.dto.DiscoveryEntity
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.view.HeadlineItemView

internal class HeadlineColumnItemViewHolder(
    private val view: HeadlineItemView
) : HeadlineColumnItemAdapter.HeadlineColumnItemBaseViewHolder(view) {

    override fun bind(entity: DiscoveryEntity, position: Int, ugcVm: UgcVm, owner: LifecycleOwner) {
        view.bind(entity, position, ugcVm, owner)
    }
}
