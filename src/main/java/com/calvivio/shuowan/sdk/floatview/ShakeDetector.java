/*
 * Listens to the accelerometer and raises "event.key.shake" on EventUtil when the total
 * acceleration, in multiples of Earth gravity, reaches 2.5. It reports at most once per second.
 * Registration happens in the constructor and lasts until release.
 */
package com.calvivio.shuowan.sdk.floatview;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

import com.calvivio.shuowan.sdk.base.utils.EventUtil;

/**
 * 监听加速度传感器，摇动设备时发出 event.key.shake
 */
final class ShakeDetector implements SensorEventListener
{
	/** 超过重力加速度的倍数视为摇动 */
	static final float SHAKE_THRESHOLD=2.5f;
	private static final long SHAKE_INTERVAL=1000;

	private SensorManager sensorManager;
	private long lastShake;

	ShakeDetector(Context context)
	{
		sensorManager=(SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// With no sensor service or no accelerometer nothing is registered, and no shake is ever
		// reported.
		Sensor sensor=sensorManager==null?null:sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if(sensor!=null)
		{
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	public final void onSensorChanged(SensorEvent event)
	{
		float x=event.values[0]/SensorManager.GRAVITY_EARTH;
		float y=event.values[1]/SensorManager.GRAVITY_EARTH;
		float z=event.values[2]/SensorManager.GRAVITY_EARTH;
		// At rest the magnitude is about 1. Example: values (0, 9.81, 24.5) give x=0, y=1, z≈2.5
		// and a magnitude of about 2.69, which counts as a shake.
		if(Math.sqrt(x*x+y*y+z*z)<SHAKE_THRESHOLD)
		{
			return;
		}
		long now=SystemClock.uptimeMillis();
		// Shakes within 1000 ms of the last reported one are dropped, and a lastShake of 0 means
		// none has been reported yet.
		if(lastShake!=0 && now-lastShake<SHAKE_INTERVAL)
		{
			return;
		}
		lastShake=now;
		EventUtil.getInstance().dispatch("event.key.shake");
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy)
	{

	}

	final void release()
	{
		if(sensorManager!=null)
		{
			sensorManager.unregisterListener(this);
		}
	}
}
