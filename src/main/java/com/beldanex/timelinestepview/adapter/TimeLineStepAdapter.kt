/*
 * Renders a list of BaseBean items as rows of a step timeline, with a dot, line segments before
 * and after it, and optional title and time text on a left and a right side. Styling is held in
 * private fields that the setters change. createItem reads the layout-level fields once per
 * holder, and bindItem reads the colour and drawable fields on every bind. Subclasses hook in
 * through initLayouts, which runs once when a holder is made, and bindExtra, which runs at the end
 * of each bind. Layout-level settings therefore have to be in place before the RecyclerView starts
 * creating holders.
 */
package com.beldanex.timelinestepview.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.ColorInt
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.beldanex.timelinestepview.LayoutType
import com.beldanex.timelinestepview.OrientationShowType
import com.beldanex.timelinestepview.R
import com.beldanex.timelinestepview.TimeLineState
import com.beldanex.timelinestepview.bean.BaseBean
import com.beldanex.timelinestepview.util.dpToPx

abstract class TimeLineStepAdapter<T : BaseBean>(val context: Context, val itemList: List<T>) :
    RecyclerView.Adapter<ViewHolder>() {

    /**
     * The colours and dot drawables are read only in bindItem, so a new value shows on a row the
     * next time that row is bound; rows already bound keep the old look.
     */
    private var inactiveColor = ContextCompat.getColor(context, R.color.c_main_gray)
    private var activeColor = ContextCompat.getColor(context, R.color.c_main_orange)
    private var inactiveDrawable = ContextCompat.getDrawable(context, R.drawable.shape_dot_gray)
    private var activeDrawable = ContextCompat.getDrawable(context, R.drawable.shape_dot_orange)
    private var currentDrawable = ContextCompat.getDrawable(context, R.drawable.shape_current)

    /**
     * lineWidth, markSize, the two backgrounds, custom, layoutType and orientationShowType are
     * read only in createItem, so changing them affects only holders created afterwards.
     */
    private var lineWidth = dpToPx(context, 2)
    private var markSize = dpToPx(context, 15)
    private var rightBackground: Drawable? = null
    private var leftBackground: Drawable? = null
    /**
     * While null these leave the state-based dot in place; when set they replace the dot on the
     * first or last row.
     */
    private var firstDrawable: Drawable? = null
    private var lastDrawable: Drawable? = null
    private var custom = false
    private var layoutType = LayoutType.RIGHT
    private var orientationShowType = OrientationShowType.TIMELINE

    override fun getItemCount() = itemList.size
    /**
     * Called once per holder, after the side visibility and custom-mode hiding have run, so a
     * subclass can add views to either side layout.
     */
    abstract fun initLayouts(leftLayout: ViewGroup, rightLayout: ViewGroup, holder: CustomViewHolder)
    /**
     * Runs as the last step of bindItem, so anything it changes on the holder is not overwritten
     * by the default binding.
     */
    abstract fun bindExtra(holder: CustomViewHolder, position: Int)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        bindItem(holder as CustomViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return createItem(parent, viewType)
    }

    /**
     * orientationShowType picks the item layout. The holder is sized with the current lineWidth
     * and markSize, then gets the side backgrounds and side visibility, and finally initLayouts
     * runs.
     */
    open fun createItem(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val view: View? =
            when (orientationShowType) {
                OrientationShowType.TIMELINE ->
                    LayoutInflater.from(context).inflate(R.layout.item_time_line, parent, false)
                OrientationShowType.CENTER_VERTICAL ->
                    LayoutInflater.from(context).inflate(R.layout.item_vertical_progress, parent, false)
                OrientationShowType.CENTER_HORIZONTAL ->
                    LayoutInflater.from(context).inflate(R.layout.item_horizontal_progress, parent, false)
            }

        // lineWidth and markSize are copied into the holder's view sizes here, so later calls to
        // setLineWidth or setMarkSize do not resize existing holders.
        val holder = CustomViewHolder(view!!, lineWidth, markSize)

        val leftLayout = holder.leftLayout
        val rightLayout = holder.rightLayout

        // The same Drawable object is assigned to the left layout of every holder created while it
        // is set.
        leftBackground?.apply {
            leftLayout.background = this
        }


        rightBackground?.apply {
            rightLayout.background = this
        }


        // LEFT shows only the left column, RIGHT only the right, and ALL both. GONE removes the
        // hidden side from layout so that it takes no space.
        when (layoutType) {
            LayoutType.LEFT ->{
                leftLayout.visibility = View.VISIBLE
                rightLayout.visibility = View.GONE
            }

            LayoutType.RIGHT ->{
                leftLayout.visibility = View.GONE
                rightLayout.visibility = View.VISIBLE
            }

            LayoutType.ALL ->{
                leftLayout.visibility = View.VISIBLE
                rightLayout.visibility = View.VISIBLE
            }
        }

        // bindItem shows these text views again only outside custom mode, so in custom mode they
        // stay hidden.
        if (custom) {
            holder.rightTitle.visibility = View.GONE
            holder.rightTime.visibility = View.GONE
            holder.leftTitle.visibility = View.GONE
            holder.leftTime.visibility = View.GONE
        }

        initLayouts(leftLayout, rightLayout, holder)
        return holder
    }

    open fun bindItem(holder: CustomViewHolder, position: Int) {

        // Hides the segment that would stick out past the ends of the timeline. With 3 items, row
        // 0 hides lineStart, row 2 hides lineEnd, and row 1 shows both. Every branch sets both
        // views, so recycled holders never keep a previous row's state.
        when {
            position == 0 -> {
                holder.lineStart.visibility = View.INVISIBLE
                holder.lineEnd.visibility = View.VISIBLE
            }
            position == itemList.size - 1 -> {
                holder.lineEnd.visibility = View.INVISIBLE
                holder.lineStart.visibility = View.VISIBLE
            }
            else -> {
                holder.lineEnd.visibility = View.VISIBLE
                holder.lineStart.visibility = View.VISIBLE
            }
        }

        // With a single item, row 0 takes the first branch above, which leaves lineEnd visible, so
        // both segments are hidden again here.
        if (itemList.size == 1) {
            holder.lineEnd.visibility = View.INVISIBLE
            holder.lineStart.visibility = View.INVISIBLE
        }


        // CURRENT uses the active line colour with its own dot. Any other value leaves the
        // recycled holder's colours and dot unchanged.
        when (itemList[position].timeLineState) {
            TimeLineState.ACTIVE -> {
                holder.lineStart.setBackgroundColor(activeColor)
                holder.lineEnd.setBackgroundColor(activeColor)
                holder.dot.setImageDrawable(activeDrawable)
            }
            TimeLineState.INACTIVE -> {
                holder.lineStart.setBackgroundColor(inactiveColor)
                holder.lineEnd.setBackgroundColor(inactiveColor)
                holder.dot.setImageDrawable(inactiveDrawable)
            }
            TimeLineState.CURRENT -> {
                holder.lineStart.setBackgroundColor(activeColor)
                holder.lineEnd.setBackgroundColor(activeColor)
                holder.dot.setImageDrawable(currentDrawable)
            }
            else -> {
            }
        }


        // These run after the state dot is set, so they take precedence over it. With one item
        // both checks match, and lastDrawable wins when both are set.
        if (position == 0) {
            firstDrawable?.apply {
                holder.dot.setImageDrawable(this)
            }
        }
        if (position == itemList.size - 1) {
            lastDrawable?.apply {
                holder.dot.setImageDrawable(this)
            }
        }

        // Text is assigned even when empty, so a recycled view never shows a previous row's text.
        holder.rightTitle.text = itemList[position].rightTitle
        holder.rightTime.text = itemList[position].rightTime
        holder.leftTitle.text = itemList[position].leftTitle
        holder.leftTime.text = itemList[position].leftTime


        // Empty or null text hides the view; other text shows it again unless in custom mode.
        if (TextUtils.isEmpty(itemList[position].rightTitle)) {
            holder.rightTitle.visibility = View.GONE
        } else if (!custom) {
            holder.rightTitle.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(itemList[position].rightTime)) {
            holder.rightTime.visibility = View.GONE
        } else if (!custom) {
            holder.rightTime.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(itemList[position].leftTitle)) {
            holder.leftTitle.visibility = View.GONE
        } else if (!custom) {
            holder.leftTitle.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(itemList[position].leftTime)) {
            holder.leftTime.visibility = View.GONE
        } else if (!custom) {
            holder.leftTime.visibility = View.VISIBLE
        }
        // Because this call comes last, a subclass can override any visibility, colour or text
        // that the default binding set.
        bindExtra(holder, position)
    }

    fun setInactiveColor(@ColorInt inactiveColor: Int) {
        this.inactiveColor = inactiveColor
    }

    fun setActiveColor(@ColorInt activeColor: Int) {
        this.activeColor = activeColor
    }

    fun setCurrentDrawable(@DrawableRes drawable: Drawable) {
        this.currentDrawable = drawable
    }

    fun setActiveDrawable(@DrawableRes drawable: Drawable) {
        this.activeDrawable = drawable
    }

    fun setInactiveDrawable(@DrawableRes drawable: Drawable) {
        this.inactiveDrawable = drawable
    }

    fun setFirstDrawable(@DrawableRes drawable: Drawable) {
        this.firstDrawable = drawable
    }

    fun setLastDrawable(@DrawableRes drawable: Drawable) {
        this.lastDrawable = drawable
    }

    fun setLineWidth(lineWidth: Int) {
        this.lineWidth = lineWidth
    }

    fun setMarkSize(markSize: Int) {
        this.markSize = markSize
    }

    fun setRightBackground(@DrawableRes drawable: Drawable) {
        rightBackground = drawable
    }

    fun setLeftBackground(@DrawableRes drawable: Drawable) {
        leftBackground = drawable
    }

    fun setIsCustom(custom: Boolean = true) {
        this.custom = custom
    }

    fun setLayoutType(type: LayoutType) {
        layoutType = type
    }

    fun setOrientationShowType(orientationShowType: OrientationShowType) {
        this.orientationShowType = orientationShowType
    }

    /** Minified chaining forms: setLayoutType, setLineWidth, setInactiveColor, setActiveColor, setIsCustom. */
    fun a(type: LayoutType): TimeLineStepAdapter<T> = apply { setLayoutType(type) }

    fun q(lineWidth: Int): TimeLineStepAdapter<T> = apply { setLineWidth(lineWidth) }

    fun p(@ColorInt inactiveColor: Int): TimeLineStepAdapter<T> = apply { setInactiveColor(inactiveColor) }

    fun o(@ColorInt activeColor: Int): TimeLineStepAdapter<T> = apply { setActiveColor(activeColor) }

    fun d(custom: Boolean): TimeLineStepAdapter<T> = apply { setIsCustom(custom) }

    /**
     * Looks up the fixed set of view ids shared by the three item layouts and sizes the line and
     * dot once at construction.
     */
    class CustomViewHolder(itemView: View, lineWidth: Int, markSize: Int) : ViewHolder(itemView) {
        val lineStart: ImageView = itemView.findViewById(R.id.img_line_start)
        val lineEnd: ImageView = itemView.findViewById(R.id.img_line_end)
        val dot: ImageView = itemView.findViewById(R.id.img_dot)
        val rightTitle: TextView = itemView.findViewById(R.id.tv_right_title)
        val rightTime: TextView = itemView.findViewById(R.id.tv_right_time)
        val leftTitle: TextView = itemView.findViewById(R.id.tv_left_title)
        val leftTime: TextView = itemView.findViewById(R.id.tv_left_time)
        val lineLayout: LinearLayout = itemView.findViewById(R.id.ll_line)
        val leftLayout: LinearLayout = itemView.findViewById(R.id.ll_left)
        val rightLayout: LinearLayout = itemView.findViewById(R.id.ll_right)
        val rootLayout: LinearLayout = itemView.findViewById(R.id.ll_root)

        /** Minified getters: the dot and the line layout. */
        fun c(): ImageView = dot

        fun h(): LinearLayout = lineLayout

        /**
         * The line segments get only their width from lineWidth, while the dot is made square at
         * markSize by markSize.
         */
        init {
            lineStart.layoutParams.width = lineWidth

            lineEnd.layoutParams.width = lineWidth

            dot.layoutParams.width = markSize
            dot.layoutParams.height = markSize
        }
    }
}
