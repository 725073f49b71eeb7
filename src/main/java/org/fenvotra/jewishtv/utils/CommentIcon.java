/*
 * Custom view that draws a filled circle with the upper-cased first character of name in white on
 * top. The circle is a fixed colour for admins, white when name is null or blank, and otherwise
 * taken from the palette by the name's first letter.
 */
package org.fenvotra.jewishtv.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class CommentIcon  extends View {

    final static String[] colors = {
            "#E53935",
            "#D81B60",
            "#8E24AA",
            "#5E35B1",
            "#3949AB",
            "#1E88E5",
            "#039BE5",
            "#00ACC1",
            "#00897B",
            "#43A047",
            "#7CB342",
            "#C0CA33",
            "#FDD835",
            "#FFB300",
            "#FB8C00",
            "#F4511E",
            "#6D4C41",
            "#757575",
            "#546E7A"
    };

    final static String adminColor = "#FFC855";

    final static String noNameColor = "#FFFFFF";

    public String name;
    public boolean isAdmin;

    private Paint paint = new Paint();

    public CommentIcon(Context context, AttributeSet attrs) {
        super(context, attrs);

        paint.setAntiAlias(true);

        name = "?";
        isAdmin = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        String colorString = noNameColor;

        if (isAdmin)
            colorString = adminColor;
        else if (name != null && name.trim().length() >= 1) {
            // 'A'..'S' map to 0..18, and the sequence wraps after that: 'T' gives -1, 'U' gives 0
            // and 'Z' gives 5. Digits and other characters below 'A' give negative values, and
            // every negative result is clamped to 0. The modulus keeps the index at most 18, the
            // last of the 19 colours.
            int index = ((name.toUpperCase().trim().charAt(0) - 64) % 20) - 1;
            if (index < 1) index = 0;
            colorString = colors[index];
        }

        int w = getWidth();
        int h = getHeight();

        int pl = getPaddingLeft();
        int pr = getPaddingRight();
        int pt = getPaddingTop();
        int pb = getPaddingBottom();

        int usableWidth = w - (pl + pr);
        int usableHeight = h - (pt + pb);

        // The circle fills the smaller padded dimension and is centred in the padded area.
        int radius = Math.min(usableWidth, usableHeight) / 2;
        int cx = pl + (usableWidth / 2);
        int cy = pt + (usableHeight / 2);

        paint.setColor(Color.parseColor(colorString));

        canvas.drawCircle(cx, cy, radius, paint);

        String text = (name != null && name.length() >= 1) ? name.toUpperCase().substring(0, 1) : "?";

        Paint textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        textPaint.setTextSize(60);

        // The letter is centred on the whole canvas rather than the padded area. Shifting the
        // baseline by half of ascent plus descent centres the glyph vertically, and the text size
        // is a fixed 60 px.
        canvas.drawText(text, canvas.getWidth() / 2, (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)), textPaint);
    }
}
