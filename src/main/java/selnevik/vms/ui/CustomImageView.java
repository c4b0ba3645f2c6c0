/*
 * Displays a drawable as the view's background and measures itself to the full available width,
 * with a height that keeps the drawable's aspect ratio.
 */
package selnevik.vms.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class CustomImageView extends View {

  /**
   * Read by onMeasure for its intrinsic size; it stays null when the two-argument constructor is
   * used.
   */
  private Drawable logo;

  public CustomImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CustomImageView(Context context, AttributeSet attrs, Drawable img) {
    super(context, attrs);
    this.logo = img;
    setBackgroundDrawable(logo);
  }

  public CustomImageView(Context context, AttributeSet attrs, int defStyle, Drawable img) {
    super(context, attrs, defStyle);
    this.logo = img;
    setBackgroundDrawable(logo);
  }

  public void setDrawable(Drawable img){
    logo = img;
    setBackgroundDrawable(logo);
  }

  public void setImageBitmap(Bitmap img){
    logo = new BitmapDrawable(img);
    setBackgroundDrawable(logo);
  }

  public void setImageResource(int resId){
    logo = getResources().getDrawable(resId);
    setBackgroundDrawable(logo);
  }
 

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    try {
      int width = MeasureSpec.getSize(widthMeasureSpec);
      // Multiplies before dividing to limit integer rounding; for example a width of 300 with a
      // 200x100 drawable gives a height of 100*300/200 = 150.
      int height = logo.getIntrinsicHeight() * width / logo.getIntrinsicWidth();
      setMeasuredDimension(width, height);
    } catch (Throwable t) {
      // A null drawable throws NullPointerException and a zero intrinsic width throws
      // ArithmeticException; both give a 0x0 view.
      setMeasuredDimension(0, 0);
    }
  }


}
