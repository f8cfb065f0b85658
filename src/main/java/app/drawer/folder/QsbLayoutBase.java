/*
 * Subclasses supply the available width, the icon count and the mic rule. onMeasure uses the first
 * two to fix the bar's width, and onAttachedToWindow uses the third to show or hide the mic. The
 * pill itself is drawn from barPaint in draw. createShadowBitmap and drawShadow give subclasses a
 * pre-rendered shadow that is drawn through paint.
 */
package app.drawer.folder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.Launcher;

import projekt.launcher.App;
import projekt.launcher.R;

/**
 * Pill-shaped search bar: draws its pill in the QSB color, lines its width up with the icon
 * columns, and handles the mic button.
 */
public abstract class QsbLayoutBase extends FrameLayout implements View.OnClickListener {
    public final Launcher launcher;
    // Paint for the cached shadow bitmap; subclasses change its alpha.
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Fill colour of the pill; it stays white until setQsbColor replaces it.
     */
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public QsbLayoutBase(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        launcher = Launcher.getLauncher(context);
        barPaint.setColor(Color.WHITE);
        // Needed because a FrameLayout marked as not drawing may skip draw(), which would leave
        // the pill unpainted.
        setWillNotDraw(false);
    }

    public abstract int getAvailableWidth(int maxWidth);

    public abstract boolean shouldShowMic(SharedPreferences prefs);

    public abstract int getNumIcons();

    public void setQsbColor(int color) {
        barPaint.setColor(color);
        invalidate();
    }

    /**
     * Gives a pill the size of the content area (the view minus padding) with its top-left corner
     * at (margin, margin).
     */
    private RectF pillBounds(float margin) {
        return new RectF(margin, margin, margin + getWidth() - getPaddingLeft() - getPaddingRight(),
                margin + getHeight() - getPaddingTop() - getPaddingBottom());
    }

    /**
     * The pill's shadow (blurred, shifted down by keyShadowDistance) under a pill of the given
     * color; color 0 leaves only the shadow.
     */
    public Bitmap createShadowBitmap(float blur, float keyShadowDistance, int color) {
        // The margin leaves room for the blur and the downward shift. Blur 4.5 and distance 2 give
        // a margin of 7, so a 300x48 pill sits at (7,7) in a 314x62 bitmap.
        int margin = (int) Math.ceil(blur + keyShadowDistance);
        RectF pill = pillBounds(margin);
        // Clamped to 1 px so a view not yet laid out still yields a bitmap, because
        // Bitmap.createBitmap rejects zero sizes.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) pill.right + margin),
                Math.max(1, (int) pill.bottom + margin), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Half the height as corner radius makes both ends fully round.
        float radius = pill.height() / 2;
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(0x40000000);
        if (blur > 0) {
            p.setMaskFilter(new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL));
        }
        canvas.save();
        // Only the shadow is shifted; save and restore keep the coloured pill below at the
        // unshifted position.
        canvas.translate(0, keyShadowDistance);
        canvas.drawRoundRect(pill, radius, radius, p);
        canvas.restore();
        if (color != 0) {
            p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(color);
            canvas.drawRoundRect(pill, radius, radius, p);
        }
        return bitmap;
    }

    /**
     * Draws the bitmap centred on the pill with {@link #paint}.
     */
    public void drawShadow(Bitmap bitmap, Canvas canvas) {
        // Centring within the padded area moves the bitmap back by its margin, so its pill lines
        // up with the drawn pill. In the 314x62 example, left is paddingLeft - 7.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - bitmap.getWidth()) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - bitmap.getHeight()) / 2f;
        canvas.drawBitmap(bitmap, left, top, paint);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF pill = pillBounds(0);
        pill.offset(getPaddingLeft(), getPaddingTop());
        // Drawn before super.draw so the view's own background and children paint over it.
        canvas.drawRoundRect(pill, pill.height() / 2, pill.height() / 2, barPaint);
        super.draw(canvas);
    }

    /**
     * The bar spans the available width less half an icon cell, a quarter cell of gap each side.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a launcher, or when the parent sets no width limit, the width spec passes
        // through unchanged.
        if (launcher != null && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int available = getAvailableWidth(MeasureSpec.getSize(widthMeasureSpec));
            // With 1000 px available and 5 icons, a cell is 200 px, so the bar gets 1000 - 100 =
            // 900 px. Math.max keeps an icon count of zero from dividing by zero.
            int width = available - available / Math.max(1, getNumIcons()) / 2;
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Done on attach, so a changed mic preference takes effect the next time the view is
        // attached.
        View mic = findViewById(R.id.mic_icon);
        if (mic != null) {
            mic.setVisibility(shouldShowMic(App.getPreferences()) ? VISIBLE : GONE);
            mic.setOnClickListener(this);
        }
    }

    /**
     * The mic starts voice search; a missing voice app is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.mic_icon) {
            try {
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the context is not an
                // activity.
                getContext().startActivity(new Intent(Intent.ACTION_VOICE_COMMAND).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }
}
