/*
 * Draws a circular progress gauge: a filled disc, a progress arc that starts at 12 o'clock and
 * sweeps clockwise by mProgress out of 100, and three fixed arcs left open at the bottom. Centered
 * text sits on top, with smaller text below it and an optional finish icon above it. Colors,
 * radius and stroke width are read once from the attributes, the ring radii are derived from them,
 * and the paints are built from those values. Each setter changes state and calls postInvalidate,
 * so it can be called from any thread.
 */
package com.main.apps.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.dalrarel.apps.R;

public class TasksCompletedView extends View {

	private Paint mCirclePaint;
	private Paint mRingPaint;
	private Paint mFirstRingPaint;
	private Paint mSecondRingPaint;
	private Paint mThirtRingPaint;
	private Paint mTextPaint;
	private Paint mBottomPaint;
	private int mCircleColor;
	private int mRingColor;
	private int mFirstRingColor;
	private int mSecondRingColor;
	private float mRadius;
	private float mRingRadius;
	private float mFirstRingRadius;
	private float mSecondRingRadius;
	private float mThirdRingRadius;
	private float mStrokeWidth;
	private int mXCenter;
	private int mYCenter;
	private int mTotalProgress = 100;
	private int mProgress;
	private Paint.FontMetrics fm;
	private float mTxtWidth;
	private float mTxtHeight;
	private Paint.FontMetrics bottomfm;
	private float mBottomTxtWidth;
	private float mBottomTxtHeight;
	private String mCenterDesc = "";
	private String mBottomDesc = "";
	
	private boolean finish = false;

	private float defaultmRadius;
	private float defaultmRingRadius;
	private float defaultmFirstRingRadius;
	private float defaultmSecondRingRadius;
	private float defaultmStrokeWidth;

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttrs(context, attrs);
		initVariable();
	}

	private void initAttrs(Context context, AttributeSet attrs) {
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.TasksCompletedView, 0, 0);
		// The attributes are read by index into R.styleable.TasksCompletedView. Any attribute left
		// unset falls back to the default given here.
		mCircleColor = typeArray.getColor(2,
				Color.WHITE);
		mRingColor = typeArray.getColor(3,
				Color.WHITE);
		mFirstRingColor = typeArray.getColor(4,
				0xFF4472BF);
		mSecondRingColor = typeArray.getColor(5,
				0xFF6086C7);
		mRadius = typeArray.getDimension(0, 90);
		mStrokeWidth = typeArray.getDimension(
				1, 10);
		typeArray.recycle();
		// Worked example with the defaults 90 and 10: the first ring is 90, the second 92.5, the
		// third 89.375, and the progress ring 87.5, just inside the first.
		mFirstRingRadius = mRadius;
		mSecondRingRadius = mFirstRingRadius + mStrokeWidth/4;
		mThirdRingRadius = mFirstRingRadius - mStrokeWidth/16;
		mRingRadius = mRadius - mStrokeWidth/4;
		defaultmRadius = mRadius;
		defaultmRingRadius = mRingRadius;
		defaultmFirstRingRadius = mFirstRingRadius;
		defaultmSecondRingRadius = mSecondRingRadius;
		defaultmStrokeWidth = mStrokeWidth;
	}

	private void initVariable() {
		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(mCircleColor);
		mCirclePaint.setStyle(Paint.Style.FILL);

		mRingPaint = new Paint();
		mRingPaint.setAntiAlias(true);
		mRingPaint.setColor(mRingColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);

		mFirstRingPaint = new Paint();
		mFirstRingPaint.setAntiAlias(true);
		mFirstRingPaint.setColor(mFirstRingColor);
		mFirstRingPaint.setStyle(Paint.Style.STROKE);
		mFirstRingPaint.setStrokeWidth(mStrokeWidth);

		mSecondRingPaint = new Paint();
		mSecondRingPaint.setAntiAlias(true);
		mSecondRingPaint.setColor(mSecondRingColor);
		mSecondRingPaint.setStyle(Paint.Style.STROKE);
		// With a stroke of 10, the second ring is 5 + 0.625 = 5.625 wide and the third is 1.25 +
		// 0.625 = 1.875 wide. The third uses the circle color, so it cuts a thin line through the
		// second.
		mSecondRingPaint.setStrokeWidth(mStrokeWidth/2+mStrokeWidth/16);
		
		mThirtRingPaint = new Paint();
		mThirtRingPaint.setAntiAlias(true);
		mThirtRingPaint.setColor(mCircleColor);
		mThirtRingPaint.setStyle(Paint.Style.STROKE);
		mThirtRingPaint.setStrokeWidth(mStrokeWidth/8+mStrokeWidth/16);

		mTextPaint = new Paint();
		mTextPaint.setAntiAlias(true);
		mTextPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setARGB(255, 255, 255, 255);
		// Text sizes scale with the radius: 30 for the center text and 11.25 for the bottom text
		// at radius 90. Heights are rounded up to whole pixels.
		mTextPaint.setTextSize(mRadius / 3);
		fm = mTextPaint.getFontMetrics();
		mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);

		mBottomPaint = new Paint();
		mBottomPaint.setAntiAlias(true);
		mBottomPaint.setARGB(255, 255, 255, 255);
		mBottomPaint.setTextSize(mRadius / 8);
		bottomfm = mBottomPaint.getFontMetrics();
		mBottomTxtHeight = (int) Math.ceil(bottomfm.descent - bottomfm.ascent);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The center is recomputed on every draw, so the gauge follows the view's current size.
		mXCenter = getWidth() / 2;
		mYCenter = getHeight() / 2;
		canvas.drawCircle(mXCenter, mYCenter, mRadius, mCirclePaint);
		RectF oval = new RectF();
		oval.left = (mXCenter - mRingRadius);
		oval.top = (mYCenter - mRingRadius);
		oval.right = mRingRadius * 2 + (mXCenter - mRingRadius);
		oval.bottom = mRingRadius * 2 + (mYCenter - mRingRadius);
		// -90 degrees is 12 o'clock, and the sweep is progress/100 of a full turn, so progress 25
		// draws 90 degrees.
		canvas.drawArc(oval, -90, ((float)mProgress / mTotalProgress) * 360, false,
				mRingPaint);
		RectF firstoval = new RectF();
		firstoval.left = (mXCenter - mFirstRingRadius);
		firstoval.top = (mYCenter - mFirstRingRadius);
		firstoval.right = mFirstRingRadius * 2 + (mXCenter - mFirstRingRadius);
		firstoval.bottom = mFirstRingRadius * 2 + (mYCenter - mFirstRingRadius);
		// Canvas angles run clockwise from 3 o'clock. Starting at 140 and sweeping 260 ends at 40,
		// which leaves an 80-degree gap at the bottom.
		canvas.drawArc(firstoval, 140, 260, false, mFirstRingPaint);
		RectF secondoval = new RectF();
		secondoval.left = (mXCenter - mSecondRingRadius);
		secondoval.top = (mYCenter - mSecondRingRadius);
		secondoval.right = mSecondRingRadius * 2 + (mXCenter - mSecondRingRadius);
		secondoval.bottom = mSecondRingRadius * 2 + (mYCenter - mSecondRingRadius);
		// 141 plus 258 ends at 39, one degree inside each end of the first arc.
		canvas.drawArc(secondoval, 141, 258, false, mSecondRingPaint);
		RectF thirddoval = new RectF();
		thirddoval.left = (mXCenter - mThirdRingRadius);
		thirddoval.top = (mYCenter - mThirdRingRadius);
		thirddoval.right = mThirdRingRadius * 2 + (mXCenter - mThirdRingRadius);
		thirddoval.bottom = mThirdRingRadius * 2 + (mYCenter - mThirdRingRadius);
		canvas.drawArc(thirddoval, 141, 258, false, mThirtRingPaint);
		String txt = mCenterDesc;
		mTxtWidth = mTextPaint.measureText(txt, 0, txt.length());
		// The baseline sits a quarter of the text height below the center, which roughly centers
		// the glyphs vertically.
		canvas.drawText(txt, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4,
				mTextPaint);

		String desc = mBottomDesc;
		mBottomTxtWidth = mBottomPaint.measureText(desc, 0, desc.length());
		// The bottom text baseline is one full center-text height lower.
		canvas.drawText(desc, mXCenter - mBottomTxtWidth / 2,
				mYCenter + mBottomTxtHeight / 4 + mTxtHeight, mBottomPaint);
		
		if (finish){
			// The resource has to be a BitmapDrawable for this cast. It is fetched again on each
			// draw.
			Drawable finish = getResources().getDrawable(R.drawable.icon_clear_finish);
			BitmapDrawable bd = (BitmapDrawable) finish;
			Bitmap bm = bd.getBitmap();
			
			// The icon's bottom edge sits half a text height above the center, just over the
			// center text.
			canvas.drawBitmap(bm, mXCenter - bm.getWidth()/2, mYCenter - bm.getHeight() - mTxtHeight/2, mTextPaint);
		}
	}

	public void setProgress(int progress) {
		mProgress = progress;
		postInvalidate();
	}

	public void setCenterDesc(String desc) {
		mCenterDesc = desc;
		postInvalidate();
	}

	public void setBottomDesc(String desc) {
		mBottomDesc = desc;
		postInvalidate();
	}
	
	public void smallAnimation(){
	}

	public void bigAnimation() {
	}
	
	/**
	 * Only the disc, the progress arc and the first two decorative arcs change; the third arc and
	 * the text keep their colors.
	 */
	public void setGreenColor(){
		mFirstRingPaint.setColor(Color.parseColor("#38bc8a"));
		mSecondRingPaint.setColor(Color.parseColor("#55c99c"));
		mRingPaint.setColor(Color.parseColor("#24cf8d"));
		mCirclePaint.setColor(Color.parseColor("#24cf8d"));
		postInvalidate();
	}
	
	public void setYellowColor(){
		mFirstRingPaint.setColor(Color.parseColor("#edb441"));
		mSecondRingPaint.setColor(Color.parseColor("#f6c461"));
		mRingPaint.setColor(Color.parseColor("#ffbb34"));
		mCirclePaint.setColor(Color.parseColor("#ffbb34"));
		postInvalidate();
	}
	
	public void drawFinish(boolean finished){
		finish = finished;
		postInvalidate();
	}

	
}
