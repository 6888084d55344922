package cn.fenletro.hrbp.feature.mail

import android.app.Activity
import android.graphics.Color
import android.support.v4.app.FragmentTransaction
import android.support.v4.widget.DrawerLayout
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.fenletro.hrbp.R
import cn.fenletro.hrbp.bean.AndroidBUSBean
import cn.fenletro.hrbp.bean.mail.MailList
import cn.fenletro.hrbp.ui.base.LsBaseActivity
import cn.fenletro.hrbp.widget.LsCommonTitleBuilder
import cn.privebex.travel.airporttravel.utils.getColorCompat
import com.nineoldandroids.view.ViewHelper
import org.jetbrains.anko.startActivity
import org.simple.eventbus.Subscriber

class MailContainerActivity : LsBaseActivity() {

  private lateinit var titleBar: LsCommonTitleBuilder
  private var receiveFragment: MailListFragment? = null
  private var sendFragment: MailListFragment? = null
  private var todoFragment: MailListFragment? = null
  private var currentType: MailListFragment.TYPE? = null
  // 是否进入后直接打开写邮件
  private val isMailAdd: Boolean by lazy {
    intent.getBooleanExtra(KEY_MAIL_ADD, false)
  }

  override fun getLayoutId(): Int {
    return R.layout.activity_mail_container
  }

  override fun initViews() {
    super.initViews()
    val drawerLayout = findViewById(R.id.drawer_layout) as DrawerLayout?
    drawerLayout?.setScrimColor(Color.TRANSPARENT)
    titleBar = LsCommonTitleBuilder(this)
            .setLeftIcon(R.mipmap.icon_back)
            .setLeftClickListener(View.OnClickListener { onBackPressed() })

    titleBar.titleText.setTextColor(getColorCompat(R.color.white))
    titleBar.titleBar.setPadding(0, 0, 0, 0)

    val padding24 = resources.getDimensionPixelOffset(R.dimen.space_24px)
    val imageButton = titleBar.rightIcon2 as ImageView
    val params = imageButton.getLayoutParams()
    // The icon sizes are widened by space_24px on each side to enlarge the touch area.
    params.width = (resources.getDimensionPixelOffset(R.dimen.space_35px) + padding24 * 2)
    imageButton.layoutParams.height = (resources.getDimensionPixelOffset(R.dimen.space_32px) + padding24 * 2)
    imageButton.setBackgroundResource(R.drawable.bg_mail_filter)
    imageButton.visibility = View.VISIBLE
    // This must come after titleBar is assigned, because it registers the right-icon listener on
    // it.
    setupListeners()

    val fm = supportFragmentManager
    val transaction = fm.beginTransaction()
    // A missing extra falls back to RECEIVE, so the empty else branch below is never reached.
    currentType = intent?.getSerializableExtra(KEY_MAIL_TYPE) as MailListFragment.TYPE?
    if (currentType == null) {
      currentType = MailListFragment.TYPE.RECEIVE
    }
    when (currentType) {
      MailListFragment.TYPE.RECEIVE -> {
        titleBar.setTitle("收件箱")
        // Only the starting list is created here. The other lists are added lazily the first time
        // their tab is chosen in onWidgetClick.
        receiveFragment = MailListFragment.newInstance(false, currentType as MailListFragment.TYPE)
        transaction.add(R.id.mail_container, receiveFragment!!)
      }
      MailListFragment.TYPE.SEND -> {
        titleBar.setTitle("发件箱")
        sendFragment = MailListFragment.newInstance(false, currentType as MailListFragment.TYPE)
        transaction.add(R.id.mail_container, sendFragment!!)
      }
      MailListFragment.TYPE.TODO -> {
        titleBar.setTitle("待办邮件")
        todoFragment = MailListFragment.newInstance(false, currentType as MailListFragment.TYPE)
        transaction.add(R.id.mail_container, todoFragment!!)
      }
      else -> {
      }
    }

    transaction.commit()

    // This runs after the list transaction is committed, so the compose screen opens over an
    // already queued list.
    if (isMailAdd) {
      MailAddFragment.start(this)
    }
  }

  /**
   * Badges use the same 99+ cap as the panel, and a zero count hides them.
   */
  private fun updateBadgeCounts(receiveCount: Int, todoCount: Int) {
    findViewById<View>(R.id.tv_num_receive).apply {
      (this as TextView).text = if (receiveCount > 99) "99+" else receiveCount.toString()
    }
    findViewById<View>(R.id.tv_num_todo).apply {
      (this as TextView).text = if (todoCount > 99) "99+" else todoCount.toString()
    }

    findViewById<View>(R.id.tv_num_receive).visibility = if (receiveCount > 0) View.VISIBLE else View.GONE
    findViewById<View>(R.id.tv_num_todo).visibility = if (todoCount > 0) View.VISIBLE else View.GONE
  }

  private fun setupListeners() {
    val drawerLayout = findViewById(R.id.drawer_layout) as DrawerLayout?
    drawerLayout?.addDrawerListener(object : DrawerLayout.SimpleDrawerListener() {
      override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
        super.onDrawerSlide(drawerView, slideOffset)
        val target = drawerLayout?.getChildAt(0)
        // The value passed is the drawer width times slideOffset. For example, width 300 and
        // offset 0.5 give 150.
        ViewHelper.setTranslationX(target, drawerView!!.measuredWidth * (1 - (1 - slideOffset)))
      }
    })

    // 打开或关闭邮箱列表
    findViewById<View>(R.id.btn_menu).setOnClickListener {
      val dl = findViewById(R.id.drawer_layout) as DrawerLayout?
      if (dl?.isDrawerOpen(Gravity.START) ?: false) {
        (findViewById(R.id.drawer_layout) as DrawerLayout?)?.closeDrawer(Gravity.START)
      } else {
        (findViewById(R.id.drawer_layout) as DrawerLayout?)?.openDrawer(Gravity.START)
      }
    }

    // 写信
    findViewById<View>(R.id.btn_write_mail).setOnClickListener {
      MailAddFragment.start(this)
    }

    // 筛选
    titleBar.setRightIcon2ClickListener(View.OnClickListener {
      val img = titleBar.rightIcon2 as ImageView
      img.isSelected = !img.isSelected
      receiveFragment?.toggleScreen()
      todoFragment?.toggleScreen()
    })

    // 邮箱类型切换
    findViewById<View>(R.id.ll_mail_receive).setOnClickListener(this)
    findViewById<View>(R.id.ll_mail_send).setOnClickListener(this)
    findViewById<View>(R.id.ll_mail_todo).setOnClickListener(this)
  }

  override fun onWidgetClick(v: View?) {
    super.onWidgetClick(v)
    // All existing lists are hidden, then one is shown or added in the same transaction, so only
    // one list is visible at a time. Reused lists call refresh().
    val fmt = supportFragmentManager?.beginTransaction() ?: return
    hideAllFragments(fmt)
    when (v?.id) {
      R.id.ll_mail_receive -> {
        titleBar.setTitle("收件箱")
        var img = titleBar.rightIcon2
        img.visibility = View.VISIBLE
        if (null == receiveFragment) {
          receiveFragment = MailListFragment.newInstance(false, MailListFragment.TYPE.RECEIVE)
          fmt.add(R.id.mail_container, receiveFragment!!)
        } else {
          fmt.show(receiveFragment!!)
          receiveFragment!!.refresh()
        }
      }
      R.id.ll_mail_send -> {
        titleBar.setTitle("发件箱")
        var img = titleBar.rightIcon2
        img.visibility = View.GONE
        if (null == sendFragment) {
          sendFragment = MailListFragment.newInstance(false, MailListFragment.TYPE.SEND)
          fmt.add(R.id.mail_container, sendFragment!!)
        } else {
          fmt.show(sendFragment!!)
          sendFragment!!.refresh()
        }
      }
      R.id.ll_mail_todo -> {
        titleBar.setTitle("待办邮件")
        var img = titleBar.rightIcon2
        img.visibility = View.VISIBLE
        if (null == todoFragment) {
          todoFragment = MailListFragment.newInstance(false, MailListFragment.TYPE.TODO)
          fmt.add(R.id.mail_container, todoFragment!!)
        } else {
          fmt.show(todoFragment!!)
          todoFragment!!.refresh()
        }
      }
      else -> {
      }
    }
    fmt.commit()
    (findViewById(R.id.drawer_layout) as DrawerLayout?)?.closeDrawer(Gravity.START)
  }

  private fun hideAllFragments(transaction: FragmentTransaction) {
    receiveFragment?.let {
      transaction.hide(it)
    }
    sendFragment?.let {
      transaction.hide(it)
    }
    todoFragment?.let {
      transaction.hide(it)
    }
  }

  /**
   * Back closes an open drawer first and only leaves the screen when the drawer is closed.
   */
  override fun onBackPressed() {
    val dl = findViewById(R.id.drawer_layout) as DrawerLayout?
    if (dl?.isDrawerOpen(Gravity.START) ?: false) {
      (findViewById(R.id.drawer_layout) as DrawerLayout?)?.closeDrawer(Gravity.START)
    } else {
      super.onBackPressed()
    }
  }

  /**
   * Badges update only when status is 1. The payload must be a MailList, or the cast throws.
   */
  @Subscriber(tag = "mail_unread_pending_count")
  private fun acceptEventBus(androidBUSBean: AndroidBUSBean) {
    if (androidBUSBean.status == 1) {
      val mailList = androidBUSBean.`object` as MailList
      updateBadgeCounts(mailList.un_read, mailList.pending_count)
    }
  }

  /**
   * References are cleared so the destroyed activity no longer points at its fragments.
   */
  override fun onDestroy() {
    super.onDestroy()
    receiveFragment = null
    sendFragment = null
    todoFragment = null
  }

  companion object {

    private val KEY_MAIL_ADD = "mail_add"
    private val KEY_MAIL_TYPE = "mail_type"

    fun launch(context: Activity, isAdd: Boolean = false) {
      launch(context, isAdd, MailListFragment.TYPE.RECEIVE)
    }

    /**
     * Because isAdd has a default but comes before type, callers that skip isAdd must name the
     * type argument.
     */
    fun launch(context: Activity, isAdd: Boolean = false, type: MailListFragment.TYPE) {
      context.startActivity<MailContainerActivity>(KEY_MAIL_ADD to isAdd, KEY_MAIL_TYPE to type)
    }
  }
}
