/*
 * Shows a company's contact directory as a tree of departments. The user can drill into
 * departments through a breadcrumb strip or search employees by name across the whole tree. Data
 * flows from getCompanies to onCompanyStatus, then to getContacts, which builds a root Department;
 * setData pushes each level into ContactAdapter and switches StatusLayout between content and
 * empty. currentDepartment, levelTitles and beforeSearchDepartment together describe what is on
 * screen, where the breadcrumb path stands, and where to return when the search text is emptied.
 * setTitleBar must run before any callback touches topBar.
 */
package cn.welverex.lzm.user.ui

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.dialog.ExpressDialog
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.common.ui.StatusLayout
import cn.welverex.lzm.common.util.QMUITopBarWrapper
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.common.util.getScreenWidth
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.adapter.ContactAdapter
import cn.welverex.lzm.user.data.bean.Department
import cn.welverex.lzm.user.data.bean.Employee
import cn.welverex.lzm.user.ui.vm.UserVm
import cn.welverex.lzm.user.widget.InputClearEdt

import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder
import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/user/ContactListActivity")
class ContactListActivity : BaseActivity() {
    /**
     * Breadcrumb path from the root company down to the department being shown, last entry being
     * the current one; it is the live backing list of levelAdapter, so every mutation must be
     * followed by notifyDataSetChanged.
     */
    val levelTitles: MutableList<Department> = ArrayList()
    private var mManager: LinearLayoutManager? = null
    /**
     * Department whose contents the list displays; item clicks index into its children or
     * contacts, and during a search it is the throwaway result department.
     */
    private var currentDepartment: Department? = null
    /**
     * Null until the first contacts load succeeds, and doFilter does nothing while it is null.
     */
    var beforeSearchDepartment //记录搜索框输入前原来的树状展示
            : Department? = null
    /**
     * Synthetic root built from the selected company's response; search always starts here,
     * whatever level the user has drilled into.
     */
    private var topDepartment: Department? = null
    private var isSearch = false
    var levelAdapter: CommonAdapter<Department>? = null

    private var mAdapter: ContactAdapter? = null
    private lateinit var userVm: UserVm
    private var companyDialog: ExpressDialog<ItemCompany>? = null
    private var selectedCompany: ItemCompany? = null
    override fun setup() {

        EventCollectUtil.onEventCount(this, "address_book_funtion")

        setContentView(R.layout.user_activity_address_list)
        // Must come before getCompanies, because its callbacks write to topBar, a lateinit that
        // throws if read before assignment.
        setTitleBar()
        userVm = ViewModelProviders.of(this).get(UserVm::class.java)
        // state 1: content, state 2: empty
        findViewById<StatusLayout>(R.id.slContact).setContentViewResId(R.id.recyclerView).setEmptyViewResId(R.id.ll_empty).initWithState(
            StatusLayout.STATE_CONTENT)
        // The cursor stays hidden until the field gains focus and is hidden again on focus loss,
        // via the listener below.
        findViewById<InputClearEdt>(R.id.edtContact).setCursorVisible(false)
        findViewById<InputClearEdt>(R.id.edtContact).onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> findViewById<InputClearEdt>(R.id.edtContact)?.setCursorVisible(hasFocus) }
        mManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = mManager
        mAdapter = ContactAdapter(this, null)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        mAdapter!!.setListener(object : ContactAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, type: Int) {
                // Drill-down: the clicked child replaces the current level, becomes the restore
                // point for search, and is appended to the breadcrumbs, e.g. [Company, Sales] plus
                // a tap on East gives [Company, Sales, East].
                if (type == TYPE_DEPARTMEN) {
                    currentDepartment = currentDepartment!!.children!![position]
                    beforeSearchDepartment = currentDepartment
                    setData(currentDepartment!!)
                    levelTitles.add(currentDepartment!!)
                    levelAdapter?.notifyDataSetChanged()
                } else {
                    // Any type other than a department is treated as an employee and indexed into
                    // the current contacts; during a search that is the filtered list, so the
                    // position maps to a match.
                    val employee = currentDepartment!!.contacts!![position]
                    // ACTION_DIAL only opens the dialer with the number filled in; it places no
                    // call and needs no call permission.
                    TipManager.showDialog(this@ContactListActivity, "呼叫", employee.phone, "立即拨号", DialogInterface.OnClickListener { _, _ ->
                        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + employee.phone)))
                    }
                    )
                }
            }
        })
        levelAdapter = object : CommonAdapter<Department>(this, R.layout.user_rcitem_contact_title,
            levelTitles) {
            override fun convert(holder: ViewHolder, department: Department, position: Int) {
                holder.setText(R.id.tv_title, department.departmentName)
                val textView = holder.getView<TextView>(R.id.tv_title)
                // The last crumb is the current level, so it gets no trailing arrow and a distinct
                // color; earlier crumbs show the arrow as a separator.
                if (position == levelTitles.size - 1) {
                    holder.getView<View>(R.id.iv_more).visibility = View.GONE
                    textView.setTextColor(ResUtil.color(R.color.c6))
                } else {
                    holder.getView<View>(R.id.iv_more).visibility = View.VISIBLE
                    textView.setTextColor(ResUtil.color(R.color.c1))
                }
            }
        }

        levelAdapter!!.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
            override fun onItemClick(view: View,
                                     holder: RecyclerView.ViewHolder,
                                     position: Int) {
                // The copy is required because clear() below would empty the list that subList
                // views, leaving nothing to re-add.
                val temp: MutableList<Department> = ArrayList(levelTitles)
                // Tapping the last crumb does nothing. Tapping an earlier one truncates the path
                // to it: [A, B, C, D] with index 1 shows B and leaves [A, B]; both branches keep
                // entries 0..position.
                if (position != levelTitles.size - 1) {
                    isSearch = false
                    setData(levelTitles[position])
                    // setData has just made the tapped crumb current, so this records it as the
                    // search restore point.
                    beforeSearchDepartment = currentDepartment
                    levelTitles.clear()
                    if (position == 0) levelTitles.addAll(temp.subList(0, 1)) else levelTitles.addAll(temp.subList(
                        0,
                        position + 1))
                    levelAdapter!!.notifyDataSetChanged()
                }
            }

            override fun onItemLongClick(view: View,
                                         holder: RecyclerView.ViewHolder,
                                         position: Int): Boolean {
                return false
            }
        })
        findViewById<RecyclerView>(R.id.rvLevels).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvLevels).adapter = levelAdapter
        // The company picker; choosing a company reloads its contacts and renames the title bar.
        companyDialog = ExpressDialog(this, LinearLayoutManager(this))
        companyDialog!!.setListener(object : ExpressDialog.ItemClickListener<ItemCompany> {
            override fun onItemClick(company: ItemCompany) {
                selectedCompany = company
                getContacts(selectedCompany!!)
                topBar.centerTextView.text = selectedCompany!!.companyName
            }
        })
        companyDialog!!.setTitle("选择公司")
        // Search or Enter re-runs the filter on trimmed text and closes the keyboard, whereas the
        // watcher below filters on every edit with the raw, untrimmed text.
        findViewById<InputClearEdt>(R.id.edtContact).setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                // Returning false lets the key event continue to the field's normal handling
                // after filtering.
                if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) {
                    val searchContent = findViewById<InputClearEdt>(R.id.edtContact).text.toString()
                    doFilter(searchContent.trim())
                    ViewUtil.closeKeyboard(findViewById<InputClearEdt>(R.id.edtContact))
                }
                return false
            }
        })
        findViewById<InputClearEdt>(R.id.edtContact).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Live filtering: each keystroke rebuilds the result list, and erasing to empty
            // restores the tree view.
            override fun afterTextChanged(editable: Editable) {
                doFilter(editable.toString())
            }
        })
        getCompanies()
    }

    /**
     * Builds a custom top bar with a bold, single-line centered title, a back button that finishes
     * the activity and a hidden right text view. It then wraps the three views in topBar for later
     * updates.
     */
    private fun setTitleBar() {
        val titleBarLayout = findViewById<QMUITopBarLayout>(R.id.titleBar)
        val title = R.string.title_activity_contact_list
        val backgound = R.color.c9
        val backIcon = cn.welverex.lzm.common.R.mipmap.navigation_back_black
        val textColor = cn.welverex.lzm.common.R.color.c1
        val context = this
        val centerTitle = TextView(context)
        centerTitle.textSize = 18f
        centerTitle.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        centerTitle.text = getString(title)
        centerTitle.visibility = View.VISIBLE
        // Caps the title at half the screen width so long company names ellipsize at the end
        // instead of crowding the back button.
        centerTitle.maxWidth = getScreenWidth(context) / 2
        centerTitle.ellipsize = TextUtils.TruncateAt.END
        centerTitle.maxLines = 1
        titleBarLayout.setCenterView(centerTitle)
        val leftView = QMUIAlphaImageButton(context)
        val leftParams = RelativeLayout.LayoutParams(dp2px(context, 40),
            dp2px(context, 40))
        leftParams.addRule(RelativeLayout.CENTER_VERTICAL)
        leftView.layoutParams = leftParams
        leftView.scaleType = ImageView.ScaleType.FIT_XY
        leftView.setImageResource(backIcon)
        leftView.setOnClickListener { finish() }
        val padding = dp2px(context, 10)
        leftView.setPadding(padding, padding, padding, padding)
        titleBarLayout.addLeftView(leftView, cn.welverex.lzm.common.R.id.left_back_icon)
        val rightTv = QMUIAlphaTextView(context)
        rightTv.setTextColor(ContextCompat.getColor(context, textColor))
        rightTv.text = ""
        rightTv.visibility = View.GONE
        rightTv.setPadding(QMUIDisplayHelper.dp2px(context, 20), 0,
            QMUIDisplayHelper.dp2px(context, 15), 0)
        val rightParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL)
        rightTv.gravity = Gravity.CENTER_VERTICAL
        rightTv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {

            }
        })
        titleBarLayout.addRightView(rightTv, cn.welverex.lzm.common.R.id.top_bar_right_text, rightParams)
        // If coloring the bar or status bar throws, the exception is only printed and setup
        // continues with default colors.
        try {
            titleBarLayout.setBackgroundColor(ContextCompat.getColor(this, backgound))
            QMUIStatusBarHelper.translucent(this, ContextCompat.getColor(this, backgound))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        QMUIStatusBarHelper.setStatusBarLightMode(this)
        topBar = QMUITopBarWrapper(leftView, centerTitle, rightTv, titleBarLayout)
        // The arrow is shown by default; onCompanyStatus hides it when there is only one company
        // to choose from.
        showTitleContactIndicate(true)
    }

    private lateinit var topBar: QMUITopBarWrapper
    /**
     * Adds or, when need is false, clears the down arrow drawn after the title text, hinting that
     * tapping the title opens the company picker.
     */
    private fun showTitleContactIndicate(need: Boolean) {
        var drawable: Drawable? = null
        if (need) {
            drawable = ContextCompat.getDrawable(this, R.mipmap.common_more_down_icon)
        }
        val centerTitle = topBar.centerTextView
        centerTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
        centerTitle.compoundDrawablePadding = QMUIDisplayHelper.dp2px(this, 5)
    }

    /**
     * Non-empty text hides the breadcrumbs and searches the whole tree from topDepartment. The
     * matches are wrapped in a throwaway Department holding only contacts, so the adapter shows a
     * flat list. levelTitles is left untouched, so clearing the text returns to the previous level
     * with its path intact.
     */
    private fun doFilter(searchContent: String) {
        if (beforeSearchDepartment == null) return
        if (TextUtils.isEmpty(searchContent)) {
            isSearch = false
            findViewById<RecyclerView>(R.id.rvLevels).visibility = View.VISIBLE
            setData(beforeSearchDepartment!!)
            return
        }
        findViewById<RecyclerView>(R.id.rvLevels).visibility = View.GONE
        val filterResult = searchInDepartment(topDepartment, searchContent)
        val department = Department()
        department.contacts = filterResult
        // The result department carries the company name only when a company is selected;
        // otherwise its name stays at its default.
        if (selectedCompany != null) department.departmentName = selectedCompany!!.companyName
        isSearch = true
        setData(department)
    }

    /**
     * Depth-first, pre-order search: a department's own contacts are checked before each child
     * subtree in order. Matching is a case-sensitive substring test on realname. With root
     * contacts [Li] and child Sales contacts [Li Na], "Li" yields [Li, Li Na]. An employee listed
     * in two departments appears twice, and a null department yields an empty list.
     */
    private fun searchInDepartment(department: Department?, searchTxt: String): List<Employee> {
        val result: MutableList<Employee> = ArrayList()
        if (department == null) return result
        if (department.contacts != null) {
            for (employee in department.contacts!!) {
                if (employee.realname.contains(searchTxt)) {
                    result.add(employee)
                }
            }
        }
        if (department.children != null) {
            for (item in department.children!!) {
                val temp = searchInDepartment(item, searchTxt)
                if (!temp.isEmpty()) result.addAll(temp)
            }
        }
        return result
    }

    /**
     * Every list change goes through here, so currentDepartment always matches what the adapter
     * shows; an adapter with zero items switches the status layout to its empty view.
     */
    fun setData(data: Department) {
        currentDepartment = data
        mAdapter?.setData(data)
        if (mAdapter!!.itemCount == 0) {
            findViewById<StatusLayout>(R.id.slContact)!!.setState(StatusLayout.STATE_EMPTY)
        } else findViewById<StatusLayout>(R.id.slContact)!!.setState(StatusLayout.STATE_CONTENT)
    }

    /**
     * Only Success is handled; other states leave the screen as it was. On success, ungroup
     * becomes the root's direct contacts and organizations its child departments. The breadcrumbs
     * then reset to just this root, which also becomes the search base and restore point.
     */
    private fun getContacts(company: ItemCompany) {
        userVm.getContacts(company.companyId)
            .observe(this, Observer {
                when (it.state) {
                    ResourceState.Success -> {
                        val department = Department()
                        department.contacts = it.data!!.ungroup
                        department.children = it.data!!.organizations
                        department.departmentId = company.companyId
                        department.departmentName = company.companyName
                        levelTitles.clear()
                        topDepartment = department
                        beforeSearchDepartment = topDepartment
                        levelTitles.add(topDepartment!!)
                        levelAdapter!!.notifyDataSetChanged()
                        setData(topDepartment!!)
                    }
                }
            })
    }

    /**
     * Keeps only companies whose isAuthened is true; null or empty data gives an empty list. On
     * failure, the response message is passed along.
     */
    private fun getCompanies() {
        userVm.getCompanies().observe(this, Observer { response ->
            when (response.state) {
                ResourceState.Success -> {
                    val data = ArrayList<ItemCompany>()
                    if (null != response.data && response.data!!.isNotEmpty()) {
                        for (item in response.data!!) {
                            if (item.isAuthened) {
                                data.add(item)
                            }
                        }
                    }
                    onCompanyStatus(true, data, null)
                }
                ResourceState.Failure -> {
                    onCompanyStatus(false, null, response.message)
                }
            }
        })
    }

    /**
     * An empty company list does nothing. Otherwise the first company is loaded. The title arrow
     * and the tap-to-open picker are enabled only when there is more than one company: with three,
     * the first loads and tapping the title opens the dialog; with one, the title is not
     * clickable.
     */
    private fun onCompanyStatus(success: Boolean, companies: List<ItemCompany>?, msg: String?) {
        if (success && companies!!.isNotEmpty()) {
            selectedCompany = companies[0]
            getContacts(selectedCompany!!)
            topBar.centerTextView.text = selectedCompany!!.companyName
            showTitleContactIndicate(companies.size > 1)
            if (companies.size > 1) {
                companyDialog!!.setItems(companies)
                companyDialog!!.setDefaultItem()
                topBar.centerTextView.setOnClickListener { v -> companyDialog!!.show(v!!) }
            }
        }
    }

    override fun onDestroy() {
        // The dialog is torn down before the superclass finishes destroying the activity.
        if (companyDialog != null) companyDialog!!.onDestory()
        super.onDestroy()
    }

    companion object {
        /**
         * Type codes compared against the type that ContactAdapter reports on click; only
         * TYPE_DEPARTMEN is checked here, and every other value takes the employee path.
         */
        const val TYPE_DEPARTMEN = 111
        const val TYPE_EMPLOYEE = 222
    }
}
