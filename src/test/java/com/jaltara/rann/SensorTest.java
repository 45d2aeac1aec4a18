package com.jaltara.rann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.jaltara.prd_sr.RunningApp;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class SensorTest extends RunningApp {

    private ShadowSensorManager sensors() {
        return shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    }

    private void send(int iType, float x, float y, float z) {
        SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        sensors().sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(manager.getDefaultSensor(iType), new float[] {x, y, z}).build());
    }

    @Test
    public void sensorEventsGiveTheEnginesFigures() {
        for (int iType : new int[] {Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GRAVITY,
                Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD}) {
            sensors().addSensor(ShadowSensor.newInstance(iType));
        }
        assertTrue(app.m_JNI.SetSensorOn("TRUE".getBytes()));
        assertTrue(sensors().hasListener(RMFrameworkActivity.m_Sensor));

        send(Sensor.TYPE_LINEAR_ACCELERATION, 1, 2, 3);
        send(Sensor.TYPE_GRAVITY, 0, 4, 9);
        send(Sensor.TYPE_GYROSCOPE, 5, -6, 7);
        send(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f);
        send(Sensor.TYPE_MAGNETIC_FIELD, 30, 0, -40);
        assertEquals(3, app.m_JNI.GetAcceleration("2".getBytes()), 0);
        assertEquals(-4, app.m_JNI.GetGravity("1".getBytes()), 0);
        assertEquals(6, app.m_JNI.GetRotationRate("1".getBytes()), 0);
        assertEquals(Math.PI / 2, app.m_JNI.GetGyroscope("0".getBytes()), 1e-4);
        assertEquals(0, app.m_JNI.GetGyroscope("1".getBytes()), 1e-4);

        assertFalse(app.m_JNI.SetSensorOn("FALSE".getBytes()));
        assertFalse(sensors().hasListener(RMFrameworkActivity.m_Sensor));
    }
}
