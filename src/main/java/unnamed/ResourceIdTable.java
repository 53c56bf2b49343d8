package unnamed;

import com.earnix.android.drive_it.R;

/**
 * Attribute sets of the app's custom views, for obtainStyledAttributes. Each is the generated
 * styleable of values/attrs_uib.xml, whose attribute order gives the indices the views read (for
 * example LegendLineView: 0 dash count, 1 line color).
 */
public final class ResourceIdTable {

    private ResourceIdTable() {
    }

    /** 0 pagingEnabled */
    public static final int[] CustomViewPager = R.styleable.ResourceIdTable_CustomViewPager;

    /** 0 looping */
    public static final int[] virtualViewPagerAttrs = R.styleable.ResourceIdTable_VirtualViewPager;

    /** 0 dotColor, 1 otherDotSize, 2 dotGap, 3 dotSelectedColor, 4 firstDotSize */
    public static final int[] pagerViewAttrs = R.styleable.ResourceIdTable_PagerView;

    /** 0 dashCount, 1 lineColor */
    public static final int[] legendLineViewAttrs = R.styleable.ResourceIdTable_LegendLineView;

    /** 0 lineColor, 1 selectedIndex */
    public static final int[] resourceIdSet054 = R.styleable.ResourceIdTable_SelectorLineView;

    /** 0 cornerRadius, 1 glowRadius, 2 glowColor */
    public static final int[] resourceIdSet070 = R.styleable.ResourceIdTable_GlowingFrameLayout;

    /** 0 angle, 1 finishedStrokeColor, 2 finishedEndColor, 3 finishedMiddleColor, 4 finishedGradientOffset, 5 finishedStartColor, 6 finishedStrokeWidth, 7 max, 8 progress, 9 unfinishedStrokeColor, 10 unfinishedEndColor, 11 unfinishedMiddleColor, 12 unfinishedGradientOffset, 13 unfinishedStartColor, 14 unfinishedStrokeWidth */
    public static final int[] resourceIdSet020 = R.styleable.ResourceIdTable_ArcProgress;

    /** 0 icon, 1 iconTint, 2 infoIcon, 3 infoIconTint, 4 subtitle, 5 title, 6 showInfoIcon, 7 showRefreshIcon */
    public static final int[] resourceIdSet058 = R.styleable.ResourceIdTable_DrivewayCardView;

    /** 0 avatarSize */
    public static final int[] resourceIdSet021 = R.styleable.ResourceIdTable_AvatarView;

    /** 0 ringRadiusRatio, 1 innerRingColor1, 2 innerRingColor2, 3 innerRingWidth, 4 textColor, 5 valueTextScale, 6 secondaryTitle, 7 backgroundRingColor1, 8 ringColor1, 9 ringColor2, 10 ringWidth, 11 categoriesTextColor, 12 labelPadding, 13 labelTextSize, 14 primaryTitle */
    public static final int[] RateItemView = R.styleable.ResourceIdTable_RateItemView;
}
