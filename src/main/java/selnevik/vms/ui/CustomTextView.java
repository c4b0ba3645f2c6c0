/*
 * Draws the text as a badge over the normal TextView rendering. A white rounded rectangle fills
 * the clip bounds, a red one inset by 2 pixels leaves a white border, and the trimmed text is
 * drawn centred in white using the view's own size, scale and typeface.
 */
package selnevik.vms.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import selnevik.vms.log.LogUploader;

public class CustomTextView extends TextView {

  public CustomTextView(Context context, AttributeSet attrib) {
    super(context,attrib);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    try {
      // The standard text is drawn first and then covered by the shapes and text below.
      super.onDraw(canvas);

      String text = getText().toString().trim();
      //Draw line for shape 
      Rect rect= canvas.getClipBounds();
      Paint paintWhite = new Paint();
      paintWhite.setColor(Color.WHITE);
      paintWhite.setAntiAlias(true);
      rect.set(rect);
      RectF rectf = new RectF();
      rectf.set(rect);
      // Corner radii are a quarter of the centre coordinates; for clip bounds 0,0,80,40 the centre
      // is 40,20, giving radii 10 and 5.
      canvas.drawRoundRect(rectf, rectf.centerX()/4, rectf.centerY()/4, paintWhite);

      Paint paint = new Paint();
      paint.setColor(Color.RED);
      paint.setAntiAlias(true);
      RectF rectf2 = new RectF();
      // The 2-pixel inset on each side leaves the white shape showing as a 2-pixel border.
      rectf2.set(rect.left+2, rect.top +2,rect.right-2, rect.bottom-2);

      canvas.drawRoundRect(rectf2, rectf2.centerX()/4, rectf2.centerY()/4, paint);

      Paint paintText = new Paint();
      paintText.setColor(Color.WHITE);

      Rect rect1 = new Rect();

      paintText.setAntiAlias(true);
      paintText.setTextScaleX(getTextScaleX());
      paintText.setTextSize(getTextSize());
      paintText.setTypeface(getTypeface());

      // Text bounds are measured relative to the baseline and are needed for the vertical centring
      // below.
      paintText.getTextBounds(text, 0, text.length(), rect1);
      paintText.setTextAlign(Paint.Align.CENTER);

      // The baseline is moved down by the negative centre of the text bounds; for example, with a
      // centre of 20 and bounds from -14 to 0, the centre is -7, so the baseline is at 27.
      canvas.drawText(text, rect.centerX(), rect.centerY()-rect1.centerY(), paintText);
    } catch (Exception e) {
      // Any drawing exception is logged and the rest of the drawing is skipped.
      LogUploader.addLog("CustomTextView", e.getMessage());
    }
  }


}
