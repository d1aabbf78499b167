/*
 * Replacement for Jake Wharton's ViewPagerIndicator CirclePageIndicator
 * (com.viewpagerindicator.CirclePageIndicator), whose library is built on the old support
 * ViewPager and is served by no registry, written from its caller: it follows an androidx
 * ViewPager and draws one dot a page, the current page's dot filled.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Size, stroke and colours are fixed here, and XML attributes reach only View; the
        // library's indicator reads them from styled attributes.
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        pagePaint.setStyle(Paint.Style.STROKE);
        pagePaint.setStrokeWidth(density);
        pagePaint.setColor(Color.WHITE);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
    }

    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        viewPager = view;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    private int pageCount() {
        return (viewPager == null || viewPager.getAdapter() == null) ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = pageCount();
        float stroke = pagePaint.getStrokeWidth();
        int wantedWidth = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(count - 1, 0) * radius + 2 * stroke) + 1;
        int wantedHeight = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2 * stroke) + 1;
        setMeasuredDimension(resolveSize(wantedWidth, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = pageCount();
        if (count == 0) {
            return;
        }
        float step = 3 * radius;
        float totalWidth = (count - 1) * step;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f - totalWidth / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = left + i * step;
            canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }

    /**
     * Scroll offsets are ignored, so the filled dot jumps on selection; the library's indicator,
     * unless set to snap, slides it with the scroll.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
