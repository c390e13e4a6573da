/*
 * A mutable three-component float vector whose static helpers write into a result object supplied
 * by the caller, so callers can reuse objects instead of allocating new ones. equals and hashCode
 * compare the 16.16 fixed-point truncations of the components, and put writes that same
 * fixed-point form into an IntBuffer, using SIZE bytes per vector.
 */
package com.fenrelio.glu;

import java.nio.Buffer;
import java.nio.IntBuffer;

public class GLVector {
    /**
     * Writes this vector as 16.16 fixed-point values into the given buffer, which must be an IntBuffer.
     */
	public void put(Buffer m) {
		// An argument that is not an IntBuffer fails with ClassCastException.
		this.put((IntBuffer)m);
	}
		
    public float x;
    public float y;
    public float z;
    
    public GLVector()
    {
        this(0,0,0);
    }
    
    public GLVector(float inX, float inY, float inZ)
    {
        x = inX;
        y = inY;
        z = inZ;
    }
    
    /**
     * Sets the x,y,z components of this vector
     */
    public void set(float a, float b, float c) {
    	x = a;
    	y = b;
    	z = c;
    }
    
    public void set(GLVector v) {
    	x = v.x;
    	y = v.y;
    	z = v.z;
    }
    
    /**
     * Sets the x,y,z components of this vector, passed in as 16.16 fixed-point integers
     */
    public void set(int fixedX, int fixedY, int fixedZ) {
    	x = GLUtil.toFloat(fixedX);
    	y = GLUtil.toFloat(fixedY);
    	z = GLUtil.toFloat(fixedZ);
    }
    
    public float length() {
    	return (float) Math.sqrt(x * x + y * y + z * z);
    }

    public boolean equals(Object o) {
    	if(o instanceof GLVector) {
    		GLVector v = (GLVector)o;
    		// Truncating to 16.16 means components closer than 1/65536 can compare equal, so 1.0
    		// equals 1.00001.
    		return GLUtil.toFixed(x) == GLUtil.toFixed(v.x) &&
    		 	   GLUtil.toFixed(y) == GLUtil.toFixed(v.y) &&
    		 	   GLUtil.toFixed(z) == GLUtil.toFixed(v.z);
    	}
    	return false;
    }
    
    public int hashCode() {
    	// Built from the same fixed values as equals, so equal vectors get equal hashes; if the
    	// sum overflows, it wraps.
    	return GLUtil.toFixed(x) + GLUtil.toFixed(y) + GLUtil.toFixed(z);
    }
    
    public String toString() {
    	return "["+x+", "+y+", "+z+"]";
    }

	public void put(IntBuffer m) {
		// Writes at the buffer's current position and advances it by three, so x = 1.5 is stored
		// as 98304.
		m.put(GLUtil.toFixed(x));
		m.put(GLUtil.toFixed(y));
		m.put(GLUtil.toFixed(z));
	}

	public int size() {
		return SIZE;
	}

	/**
	 * The bytes written by one put: three 4-byte ints.
	 */
	public static final int SIZE = 3*4;
	
	
	public static GLVector normalizedCross(GLVector v1, GLVector v2, GLVector result) {
		// result = normalize(cross(v1, v2))
		float x = v1.y * v2.z - v1.z * v2.y;
		float y = v1.z * v2.x - v1.x * v2.z;
		float z = v1.x * v2.y - v1.y * v2.x;
		// Parallel or zero inputs give a zero cross product, for which inverseSqrt returns
		// infinity and the components become NaN.
		float invSqrt = GLUtil.inverseSqrt(x * x + y * y + z * z);
		result.x = x * invSqrt;
		result.y = y * invSqrt;
		result.z = z * invSqrt;
		return result;
	}
	
	public static GLVector normalize(GLVector v)
	{
		float x = v.x;
		float y = v.y;
		float z = v.z;
		float invSqrt = GLUtil.inverseSqrt(x * x + y * y + z * z);
		v.x = x * invSqrt;
		v.y = y * invSqrt;
		v.z = z * invSqrt;
		return v;
	}

	public static GLVector normalize2(GLVector v, GLVector result)
	{
		// All components are read before result is written, so result may be v itself.
		float x = v.x;
		float y = v.y;
		float z = v.z;
		float s = GLUtil.inverseSqrt(x * x + y * y + z * z);
		result.x = x * s;
		result.y = y * s;
		result.z = z * s;
		return result;
	}

	public static float dot(GLVector a, GLVector b) {
		return a.x * b.x + a.y * b.y + a.z * b.z;
	}

	public static GLVector negate(GLVector v, GLVector result) {
		result.x = -v.x;
		result.y = -v.y;
		result.z = -v.z;
		return result;
	}
	
	public static GLVector add(GLVector a, GLVector b, GLVector result)
	{
		result.x = a.x + b.x;
		result.y = a.y + b.y;
		result.z = a.z + b.z;
		return result;
	}
	
	public static GLVector mul(float a, GLVector b, GLVector c)
	{
		c.x = a * b.x;
		c.y = a * b.y;
		c.z = a * b.z;
		return c;
	}
	
	public static GLVector lerp(GLVector a, GLVector b, float t, GLVector result) {
		// t is not clamped, so t = 2 extrapolates past b, unlike GLUtil.clampedLerp.
		result.x = a.x + t * (b.x-a.x);
		result.y = a.y + t * (b.y-a.y);
		result.z = a.z + t * (b.z-a.z);
		return result;
	}
}
