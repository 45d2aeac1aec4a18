/*
 * Keeps the latest readings from several motion sensors in static arrays that callers read by axis
 * index. SetSensorOn registers this listener for five sensor types at game rate, or unregisters
 * it. onPause and onResume turn the sensors off and back on if they were on. Each event copies its
 * values, and the gyroscope and gravity readings are negated. Once both accelerometer and
 * magnetic-field readings exist, each event also turns them into orientation angles stored in
 * m_vGyroscope.
 */
package com.jaltara.rann;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

class RMSensor implements SensorEventListener {

	private static SensorManager m_SensorMgr;

	/**
	 * Readings stay at zero until the first event and keep their last values while the sensors are
	 * off.
	 */
	private static float[] m_vAcceleration = { 0.0f, 0.0f, 0.0f };
	private static float[] m_vGyroscope = { 0.0f, 0.0f, 0.0f };
	private static float[] m_vGravity = { 0.0f, 0.0f, 0.0f };
	private static float[] m_vRotationRate = { 0.0f, 0.0f, 0.0f };

	/**
	 * Stays null until its sensor reports, and orientation is only computed once both raw inputs
	 * are set.
	 */
	private static float[] m_mGeoMagnetic = null;
	private static float[] m_mGravity = null;

	private static boolean m_bIsOn = false;
	private static boolean m_bWasOn = false;
	
	RMSensor(RMFrameworkActivity activity)
	{
		m_SensorMgr = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] RMSensor has been created.");
	}

	void onPause()
	{
		if(m_bIsOn)
		{
			SetSensorOn(false);
			// SetSensorOn(false) clears m_bIsOn, so the earlier state has to be recorded here for
			// onResume.
			m_bWasOn = true;
		}
		else m_bWasOn = false;
	}

	void onResume()
	{
		if(m_bWasOn) SetSensorOn(true);
	}

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		if(!m_bIsOn) return;
		int iType = event.sensor.getType();

		switch (iType)
		{
		case Sensor.TYPE_LINEAR_ACCELERATION:
			// A copy is stored so later changes to the event's array do not alter the kept
			// reading.
			m_vAcceleration = event.values.clone();
			break;
		case Sensor.TYPE_ACCELEROMETER:
			m_mGravity = event.values.clone();
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			m_mGeoMagnetic = event.values.clone();
			break;
		case Sensor.TYPE_GYROSCOPE:
			m_vRotationRate = event.values.clone();
			// Each axis of the gyroscope rate is negated before storing.
			m_vRotationRate[0] = -m_vRotationRate[0];
			m_vRotationRate[1] = -m_vRotationRate[1];
			m_vRotationRate[2] = -m_vRotationRate[2];
			break;
		case Sensor.TYPE_GRAVITY:
			m_vGravity = event.values.clone();
			m_vGravity[0] = -m_vGravity[0];
			m_vGravity[1] = -m_vGravity[1];
			m_vGravity[2] = -m_vGravity[2];
			break;
		}

		if (m_mGravity != null && m_mGeoMagnetic != null)
		{
			float[] mRotationMatrix = new float[9];
			float[] mInclinationMatrix = new float[9];

			// When this fails, the previous angles in m_vGyroscope stay in place.
			boolean bSuccess = SensorManager.getRotationMatrix(mRotationMatrix, mInclinationMatrix, m_mGravity, m_mGeoMagnetic);
			if (bSuccess)
			{
				float[] vOrientation = new float[3];
				// getOrientation yields azimuth, pitch and roll in radians, and each is stored
				// negated.
				SensorManager.getOrientation(mRotationMatrix, vOrientation);

				m_vGyroscope[0] = -vOrientation[0];
				m_vGyroscope[1] = -vOrientation[1];
				m_vGyroscope[2] = -vOrientation[2];
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) { }

	boolean SetSensorOn(boolean bEnabled)
	{
		if(m_SensorMgr == null)
		{
			RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_ERROR, "[FWK] [ERR] Sendor Service was not found");
			return false;
		}

		// Turning on while already on, or off while already off, registers nothing new.
		if(bEnabled && !m_bIsOn)
		{
			Sensor hSensor = m_SensorMgr.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
			m_SensorMgr.registerListener(this, hSensor, SensorManager.SENSOR_DELAY_GAME);

			hSensor = m_SensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			m_SensorMgr.registerListener(this, hSensor, SensorManager.SENSOR_DELAY_GAME);

			hSensor = m_SensorMgr.getDefaultSensor(Sensor.TYPE_GRAVITY);
			m_SensorMgr.registerListener(this, hSensor, SensorManager.SENSOR_DELAY_GAME);

			hSensor = m_SensorMgr.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
			m_SensorMgr.registerListener(this, hSensor, SensorManager.SENSOR_DELAY_GAME);

			hSensor = m_SensorMgr.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
			m_SensorMgr.registerListener(this, hSensor, SensorManager.SENSOR_DELAY_GAME);
		}
		else if(!bEnabled && m_bIsOn)
		{
			m_SensorMgr.unregisterListener(this);
		}

		RMJNIMethod.JNITrace(RMJNIMethod.RMDBG_STRONG, "[FWK] SetSensorOn("+bEnabled+")");
		// Records the requested state even when no listener changed, so enabling always returns
		// true once a sensor manager exists.
		m_bIsOn = bEnabled;
		return m_bIsOn;
	}

	float GetRotationRate(int iIndex) { return m_vRotationRate[iIndex]; }
	float GetGravity(int iIndex) { return m_vGravity[iIndex]; }
	float GetAcceleration(int iIndex) { return m_vAcceleration[iIndex]; }
	float GetGyroscope(int iIndex) { return m_vGyroscope[iIndex]; }
}
