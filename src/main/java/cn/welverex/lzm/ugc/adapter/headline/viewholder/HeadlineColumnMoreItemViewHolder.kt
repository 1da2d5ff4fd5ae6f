/*
 * Holds the "more" button row. Its bind does nothing because the button's image and click listener
 * are set once, when the adapter creates it.
 */
package cn.welverex.lzm.ugc.adapter.headline.viewholder

import android.view.View
import androidx.lifecycle.LifecycleOwner
import cn.welverex.lzm.ugc.data.dto.DiscoveryEntity
import cn.welverex.lzm.ugc.ui.vm.UgcVm

internal class HeadlineColumnMoreItemViewHolder(
    view: View
) : HeadlineColumnItemAdapter.HeadlineColumnItemBaseViewHolder(view) {

    override fun bind(entity: DiscoveryEntity, position: Int, ugcVm: UgcVm, owner: LifecycleOwner) {
        // ignore
    }
}
