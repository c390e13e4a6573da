/*
 * Passes sensor readings to the listener at a fixed pace. onSensorChanged stores the first three
 * event values under this object's lock. The run loop wakes every intervalMillis, copies them
 * under the same lock, and calls the listener after releasing it.
 */
package com.fenrelio.speedx;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Passes the latest sensor values to a listener at a fixed interval.
 */
final class AccelerometerThread extends Thread 
       implements SensorEventListener
{
   private float[] values = new float[3];
   
   private long intervalMillis = 20;
   
   private ArrayTransform listener;
   
   /**
    * Create a thread that forwards sensor updates to the listener.
    */
   public AccelerometerThread(ArrayTransform listener) {
      this.listener = listener;
   }
   
   public void run() {
      try {
          float[] current = new float[3];
          while(true) {
             synchronized(this) {
                // wait releases the lock, so sensor updates can land during the pause; an
                // interrupt here exits the loop and ends the thread quietly.
                this.wait(intervalMillis);
                current[0] = values[0];
                current[1] = values[1];
                current[2] = values[2];
             }
             // The same array is refilled on every pass, so the listener should not keep it after
             // the call.
             listener.applyTransform(current);
          }
      } catch (InterruptedException e) {
      }
   }
   
   public void onAccuracyChanged(Sensor sensor, int accuracy) {
   }

   public synchronized void onSensorChanged(SensorEvent event) {
      this.values[0] = event.values[0];
      this.values[1] = event.values[1];
      this.values[2] = event.values[2];
   }
}
