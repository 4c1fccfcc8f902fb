/*
 * Registers for the default accelerometer at game rate when constructed, until stopSensor
 * unregisters it. Each reading is passed to the native side after its axes are turned to match the
 * display's current rotation, together with the sensor type.
 */
package dalnorix;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;

// ################################################
// 加速度センサ: 画面の向きに合わせた値をネイティブへ渡す
// ################################################
public class SensorAdapter implements SensorEventListener
{
	/**
	 * The rotation is read on every event, so a change of screen orientation takes effect at the
	 * next reading.
	 */
	private final Display m_Display;

	public SensorAdapter(Display display, SensorManager sensorManager)
	{
		m_Display = display;
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// A device without an accelerometer gets no registration, and so no events arrive.
		if (sensor != null)
		{
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stopSensor(SensorManager sensorManager)
	{
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// The device's axes turned to the screen's: x to the right, y up, as the display shows.
		switch (m_Display.getRotation())
		{
			// For example, at ROTATION_90 a reading of x=2, y=3 goes out as (-3, 2, z).
			case Surface.ROTATION_90:
				WrapJNI.SetAccMotion(-y, x, z, event.sensor.getType());
				break;
			case Surface.ROTATION_180:
				WrapJNI.SetAccMotion(-x, -y, z, event.sensor.getType());
				break;
			case Surface.ROTATION_270:
				WrapJNI.SetAccMotion(y, -x, z, event.sensor.getType());
				break;
			// ROTATION_0, and any value not listed above, passes the axes through unchanged.
			default:
				WrapJNI.SetAccMotion(x, y, z, event.sensor.getType());
				break;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
