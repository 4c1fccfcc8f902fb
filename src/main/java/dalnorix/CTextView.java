/*
 * TextView subclass that keeps a reference to its spActivity and draws exactly as TextView does.
 */
package dalnorix;

import android.graphics.Canvas;
import android.widget.TextView;

public class CTextView extends TextView
{
	private spActivity m_spActivity;				// Activity
	
    public CTextView(spActivity activity)
	{
		super(activity);
        m_spActivity = activity;
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
	}

}
