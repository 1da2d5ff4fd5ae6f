/*
 * Shows a list of IndianaIndexBean items, picking a layout and holder from each item's status. One
 * single-thread scheduler drives a once-per-second tick that is sent to every observer in
 * observerList. The two wait-for-end holders get the shared register, and the adapter forwards
 * attach and detach events to every holder. resume starts the ticker only when needTimer is true,
 * pause stops it, and destroy also drops all observers. The owner must call pause or destroy, or
 * the pool thread keeps running.
 */
package cn.welverex.lzm.member.adapter.indiana

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.IndianaIndexBean
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class IndianaIndexAdapter(
    private val context: Context,
    private val list: List<IndianaIndexBean>,
    private val needTimer: Boolean = true,
    initTimer: Boolean = false,
    private val isIndex: Boolean = false
) : RecyclerView.Adapter<IndianaIndexViewHolder>() {

    /**
     * Kept so pause can cancel the running tick task and shut its pool down.
     */
    private var future: ScheduledFuture<*>? = null
    private var executor: ScheduledExecutorService? = null
    private val inflater = LayoutInflater.from(context)
    /**
     * The ticker thread walks this list while the main thread may register or unregister.
     * Copy-on-write iteration works on a snapshot, so it never throws
     * ConcurrentModificationException.
     */
    private val observerList = CopyOnWriteArrayList<TimeChangeObserver>()
    /**
     * Handed to holders instead of the list itself. The contains check ignores duplicates, so each
     * observer gets at most one change() per tick.
     */
    private val register = object : TimeChangeRegister {
        override fun register(observer: TimeChangeObserver) {
            if (!observerList.contains(observer)) {
                observerList.add(observer)
            }
        }

        override fun unRegister(observer: TimeChangeObserver) {
            if (observerList.contains(observer)) {
                observerList.remove(observer)
            }
        }

    }

    /**
     * With initTimer true, ticking starts at construction and needs no separate resume call.
     */
    init {
        if (initTimer) {
            resume()
        }
    }

    fun destroy() {
        pause()
        observerList.clear()
    }

    // Notifies every registered observer once per second.
    fun resume() {
        if (needTimer) {
            // Stops any earlier ticker first, so calling resume twice still leaves only one pool
            // thread ticking.
            pause()
            val pool = Executors.newScheduledThreadPool(1)
            executor = pool
            // The first tick fires at once (delay 0), then every second. change() runs on the pool
            // thread, not the main thread.
            future = pool.scheduleAtFixedRate({
                observerList.forEach {
                    it.change()
                }
            }, 0, 1, TimeUnit.SECONDS)
        }
    }

    fun pause() {
        try {
            // cancel(true) interrupts a tick that is mid-run, and shutdownNow ends the thread.
            future?.cancel(true)
            executor?.shutdownNow()
            executor = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IndianaIndexViewHolder {
        return when (viewType) {
            // Any other status, including an unknown one, gets the wait-for-start layout.
            IndianaIndexBean.MY_HAS_ENDED -> MyIndianaHasEndViewHolder(
                context,
                inflater.inflate(R.layout.item_adapter_my_indiana_has_ended, parent, false),
                isIndex
            )
            IndianaIndexBean.MY_WAIT_FOR_END -> MyIndianaWaitForFinishViewHolder(
                context,
                inflater.inflate(R.layout.item_adapter_my_indiana_wait_for_end, parent, false),
                register,
                isIndex
            )
            IndianaIndexBean.HAS_ENDED -> IndianaHasEndViewHolder(
                context,
                inflater.inflate(R.layout.item_adapter_indiana_has_ended, parent, false),
                isIndex
            )
            IndianaIndexBean.WAIT_FOR_END -> IndianaWaitForFinishViewHolder(
                context,
                inflater.inflate(R.layout.item_adapter_indiana_wait_for_end, parent, false),
                register,
                isIndex
            )
            else -> IndianaWaitForStartViewHolder(
                context,
                inflater.inflate(R.layout.item_adapter_indiana_wait_for_start, parent, false),
                isIndex
            )
        }
    }

    /**
     * The bean's status is used as the view type as is, so an item with status HAS_ENDED gets an
     * IndianaHasEndViewHolder.
     */
    override fun getItemViewType(position: Int): Int {
        return list[position].status
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: IndianaIndexViewHolder, position: Int) {
        holder.bind(list[position], position)
    }

    /**
     * Lets holders hook into the register only while their row is attached.
     */
    override fun onViewAttachedToWindow(holder: IndianaIndexViewHolder) {
        holder.onViewAttachedToWindow()
    }

    override fun onViewDetachedFromWindow(holder: IndianaIndexViewHolder) {
        holder.onViewDetachedFromWindow()
    }
}
