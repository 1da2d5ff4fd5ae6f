/*
 * Shows one Department as a flat RecyclerView list where its child departments fill the first
 * positions and its contacts follow. getItemViewType and getObjAt both split positions at the
 * children count, onCreateViewHolder inflates a department or employee row for that type, and
 * onBindViewHolder fills the row and attaches a ClickListener. Each ClickListener reports an index
 * and a type to whatever OnItemClickListener is registered when the row is clicked. setData swaps
 * the department and redraws everything, and an employee avatar that fails to load is replaced by
 * a short text taken from the name.
 */
package cn.welverex.lzm.user.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.StringUtil
import cn.welverex.lzm.common.util.loadHeadImg
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.viewholder.DepartmentHolder
import cn.welverex.lzm.user.adapter.viewholder.EmployeeHolder
import cn.welverex.lzm.user.adapter.viewholder.EmptyViewHolder
import cn.welverex.lzm.user.data.bean.Department
import cn.welverex.lzm.user.data.bean.Employee

import coil.request.ImageRequest

class ContactAdapter(private val context: Context, department: Department?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * While this is null getItemCount returns 0, so the binding methods, which dereference it with
     * !!, are not reached.
     */
    private var department: Department? = null
    private var listener: OnItemClickListener? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    fun setData(department: Department?) {
        this.department = department
        // A full refresh is used because both the item count and the split between departments and
        // contacts may change.
        notifyDataSetChanged()
    }

    init {
        // Runs after the property initializers, so the constructor argument replaces the null set
        // above.
        this.department = department
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_DEPARTMEN -> DepartmentHolder(
                inflater.inflate(
                    R.layout.user_rcitem_contact_department,
                    parent,
                    false
                )
            )
            TYPE_EMPLOYEE -> EmployeeHolder(
                inflater.inflate(
                    R.layout.user_rcitem_contact_employee,
                    parent,
                    false
                )
            )
            else -> EmptyViewHolder(context)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is DepartmentHolder) {
            val department = getObjAt(position) as Department

            holder.tvName.text = department.departmentName

            // The raw position is reported because departments occupy positions 0 until the
            // children count, so it is already the index into children.
            holder.itemView.setOnClickListener(ClickListener(position, TYPE_DEPARTMEN))
        } else {
            if (holder is EmployeeHolder) {
                val employee = getObjAt(position) as Employee

                holder.tvName.text = employee.realname

                val realname = employee.realname
                holder.ivAvatar.visibility = View.VISIBLE

                holder.ivAvatar.loadHeadImg(employee.avatar) {
                    listener(object : ImageRequest.Listener {
                        // When the avatar fails to load, show part of the name instead
                        override fun onError(request: ImageRequest, throwable: Throwable) {
                            holder.ivAvatar.visibility = View.GONE
                            if (realname != null && realname.isNotEmpty()) {
                                // Names over 4 characters show their first two. Names of 3 or 4
                                // show their last two when StringUtil.checkCharCN accepts the
                                // first character, otherwise their first two. Names of 1 or 2 are
                                // shown whole, so a 3-character name "ABC" gives "BC" or "AB".
                                if (realname.length > 4) {
                                    holder.tvAvatar.text = realname.substring(0, 2)
                                } else
                                    if (realname.length > 2) {
                                        if (StringUtil.checkCharCN(realname[0])) {
                                            holder.tvAvatar.text = realname.substring(
                                                realname.length - 2,
                                                realname.length
                                            )
                                        } else {
                                            holder.tvAvatar.text = realname.substring(0, 2)
                                        }
                                    } else {
                                        holder.tvAvatar.text = realname
                                    }
                            }
                        }
                    })
                }

                holder.tvDetail.visibility =
                    if (TextUtils.isEmpty(employee.position)) View.GONE else View.VISIBLE
                holder.tvDetail.text = employee.position

                // With no children the divider is always hidden. Otherwise it shows on the first
                // employee row, e.g. with 3 children at position 3 but not at 4.
                if (department!!.children == null || department!!.children!!.size == 0) {
                    holder.divider.visibility = View.GONE
                } else {
                    holder.divider.visibility =
                        if (department!!.children == null || position - department!!.children!!.size != 0) {
                            if (position != 0) {
                                View.GONE
                            } else {
                                View.VISIBLE
                            }
                        } else {
                            View.VISIBLE
                        }
                }

                // Reports the index within contacts rather than the list position, e.g. position 5
                // with 3 children reports 2.
                holder.itemView.setOnClickListener(
                    ClickListener(
                        position - if (department!!.children == null) 0 else department!!.children!!.size,
                        TYPE_EMPLOYEE
                    )
                )
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        // A null children list makes every position an employee row.
        return if (department!!.children != null && position < department!!.children!!.size) {
            TYPE_DEPARTMEN
        } else {
            TYPE_EMPLOYEE
        }
    }

    override fun getItemCount(): Int {
        if (department == null) {
            return 0
        }

        // The count is children plus contacts, with a null list counting as zero.
        var size = 0
        if (department!!.children != null) {
            size += department!!.children!!.size
        }

        if (department!!.contacts != null) {
            size += department!!.contacts!!.size
        }

        return size
    }

    /**
     * Captures the index and type at bind time, and a rebind replaces it with a new one for the
     * new position.
     */
    private inner class ClickListener(private val position: Int, private val type: Int) :
        View.OnClickListener {
        override fun onClick(v: View) {
            // Reads the listener field at click time, so a later setListener also applies to rows
            // already bound, and a click with no listener is ignored.
            if (listener != null) {
                listener!!.onItemClick(position, type)
            }
        }
    }

    // Sub-departments come first, followed by the contacts
    fun getObjAt(pos: Int): Any {
        // Positions below the children count return a Department, later ones return an Employee
        // from contacts shifted by that count, e.g. with 2 children pos 4 gives contacts[2].
        return if (department!!.children != null && pos < department!!.children!!.size) {
            department!!.children!![pos]
        } else if (department!!.children == null) {
            department!!.contacts!![pos]
        } else {
            department!!.contacts!![pos - department!!.children!!.size]
        }
    }

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    companion object {

        /**
         * These values are both the view types and the type argument given to onItemClick, so
         * callers can tell department clicks from employee clicks.
         */
        const val TYPE_DEPARTMEN = 111
        const val TYPE_EMPLOYEE = 222
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, type: Int)
    }
}
