// Stand-in for BannerViewPager (com.zhpan.bannerview), which no registry here serves: a ViewPager2
// of the adapter's pages, a page click listener, auto play while the given lifecycle is resumed,
// and an indicator drawn with the given style, gap, margins, radius and colours.
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T, VH extends BaseViewHolder<T>> extends FrameLayout {
    public interface OnPageClickListener {
        void onPageClick(int position);
    }

    private static final int INTERVAL = 3000;
    private final ViewPager2 viewPager;
    private final Indicator indicator;
    private BaseBannerAdapter<T, VH> adapter;
    private OnPageClickListener pageClickListener;
    private boolean autoPlay;
    private int scrollDuration = 500;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            // From the last page, the modulo sends the pager back to page 0 with a smooth scroll
            // backward across every page. The library loops forward without end by default.
            if (count > 1) viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % count, true);
            postDelayed(this, INTERVAL + scrollDuration);
        }
    };

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new Indicator(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                indicator.current = position;
                indicator.invalidate();
            }
        });
    }

    public void setOnPageClickListener(OnPageClickListener listener) {
        pageClickListener = listener;
    }

    public void setAdapter(BaseBannerAdapter<T, VH> adapter) {
        this.adapter = adapter;
    }

    public BaseBannerAdapter<T, VH> getAdapter() {
        return adapter;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) startLoop();
            if (event == Lifecycle.Event.ON_PAUSE) removeCallbacks(next);
        });
    }

    public void setIndicatorStyle(int style) {
        indicator.style = style;
    }

    /**
     * Here the value only adds to the wait between automatic flips. The scroll animation keeps
     * ViewPager2's default speed, whereas the library uses this value as the page-scroll animation
     * length.
     */
    public void setScrollDuration(int duration) {
        scrollDuration = duration;
    }

    public void setIndicatorSliderGap(int gap) {
        indicator.gap = gap;
    }

    public void setIndicatorMargin(int left, int top, int right, int bottom) {
        LayoutParams params = (LayoutParams) indicator.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        indicator.setLayoutParams(params);
    }

    /** The checked mark moves to the new page at once, whatever the mode. */
    public void setIndicatorSlideMode(int mode) {
    }

    public void setIndicatorSliderRadius(int normalRadius, int checkedRadius) {
        indicator.normalRadius = normalRadius;
        indicator.checkedRadius = checkedRadius;
    }

    public void setIndicatorSliderColor(int checkedColor, int normalColor) {
        indicator.normalColor = normalColor;
        indicator.checkedColor = checkedColor;
    }

    public void registerOnPageChangeCallback(ViewPager2.OnPageChangeCallback callback) {
        viewPager.registerOnPageChangeCallback(callback);
    }

    public void create() {
        adapter.pageClickListener = pageClickListener;
        viewPager.setAdapter(adapter);
    }

    public void refreshData(List<T> list) {
        adapter.data.clear();
        adapter.data.addAll(list);
        adapter.notifyDataSetChanged();
        indicator.count = list.size();
        indicator.requestLayout();
        startLoop();
    }

    private void startLoop() {
        removeCallbacks(next);
        if (autoPlay) postDelayed(next, INTERVAL);
    }

    /** Dots (style 0) or rounded bars (any other style); the current page is the checked one. */
    private static class Indicator extends View {
        int count;
        int current;
        int style;
        int gap = 8;
        int normalRadius = 6;
        int checkedRadius = 6;
        int normalColor = 0x88FFFFFF;
        int checkedColor = 0xFFFFFFFF;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Indicator(Context context) {
            super(context);
        }

        private int width(int radius) {
            return style == 0 ? radius * 2 : radius * 4;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = count == 0 ? 0 : width(normalRadius) * (count - 1) + width(checkedRadius) + gap * (count - 1);
            setMeasuredDimension(w, 2 * Math.max(normalRadius, checkedRadius));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float x = 0;
            for (int i = 0; i < count; i++) {
                int radius = i == current ? checkedRadius : normalRadius;
                paint.setColor(i == current ? checkedColor : normalColor);
                float top = (getHeight() - 2 * radius) / 2f;
                canvas.drawRoundRect(new RectF(x, top, x + width(radius), top + 2 * radius), radius, radius, paint);
                x += width(radius) + gap;
            }
        }
    }
}
