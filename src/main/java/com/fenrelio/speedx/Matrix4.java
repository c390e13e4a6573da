/*
 * Holds a 4x4 float matrix as sixteen public fields, fills it with rotations built from yaw and
 * pitch or from an axis and angle, and applies it to vectors with transform. Each setter writes
 * all sixteen fields, so a matrix can be reused without clearing it first.
 */
package com.fenrelio.speedx;

import com.fenrelio.glu.GLVector;

/**
 *
 * A 4x4 transformation matrix; field mRC holds row R, column C.
 *
 */
public final class Matrix4 {
    
    /**
     * Fields start at zero, so a new matrix is all zeros, not the identity, until a setter runs.
     */
    public float m00 = 0;
    public float m01 = 0;
    public float m02 = 0;
    public float m03 = 0;
    public float m10 = 0;
    public float m11 = 0;
    public float m12 = 0;
    public float m13 = 0;
    public float m20 = 0;
    public float m21 = 0;
    public float m22 = 0;
    public float m23 = 0;
    public float m30 = 0;
    public float m31 = 0;
    public float m32 = 0;
    public float m33 = 0;
    
    /**
     * Applies the top three rows as an affine transform, rotation plus the m03, m13, m23
     * translation, and ignores the bottom row, so there is no perspective divide. The components
     * are read into locals first, so src and dest may be the same vector.
     */
    public GLVector transform(GLVector src, GLVector dest) {
        float x = src.x;
        float y = src.y;
        float z = src.z;
        
        dest.x = m00 * x + m01 * y + m02 * z + m03;
        dest.y = m10 * x + m11 * y + m12 * z + m13;
        dest.z = m20 * x + m21 * y + m22 * z + m23;
        
        return dest;
    }
    
    /**
     * Builds a rotation by pitch radians about the horizontal axis (sin yaw, 0, cos yaw). The
     * third angle is fixed at 0, so cb is 1 and sb is 0 and their terms drop out. For yaw 0 the
     * axis is z and the upper block becomes rows (cos pitch, -sin pitch, 0), (sin pitch, cos
     * pitch, 0), (0, 0, 1).
     */
    public void setRotation(float yaw, float pitch) {
        double ch = Math.cos(yaw);
        double sh = Math.sin(yaw);
        double ch2 = ch * ch;
        double sh2 = sh * sh;
        
        double cb = Math.cos(0.f);
        double sb = Math.sin(0.f);
        double cb2 = cb * cb;
        double sb2 = sb * sb;
        
        double ca = Math.cos(pitch);
        double sa = Math.sin(pitch);
        
        m00 = (float)((ca * ch2 + sh2) * cb2 + ca * sb2);
        m10 = (float)(sa * ch + (1.f - ca) * sh2 * cb * sb);
        m20 = (float)((ch * cb * (1.f - ca) - sa * sb) * sh);
        m30 = 0.f;
        
        m01 = (float)(sh2 * cb * sb * (1.f - ca) - sa * ch);
        m11 = (float)(cb2 * ca + sb2 * (ca * ch2 + sh2));
        m21 = (float)((ch * sb * (1.f - ca) + sa * cb) * sh);
        m31 = 0.f;
        
        m02 = (float)((ch * cb * (1.f - ca) + sa * sb) * sh);
        m12 = (float)((ch * sb * (1.f - ca) - cb * sa) * sh);
        m22 = (float)(ca * sh2 + ch2);
        m32 = 0.f;
        
        m03 = 0.f;
        m13 = 0.f;
        m23 = 0.f;
        m33 = 1.f;
    }
    
	/**
	 * Axis-angle rotation with t = 1 - cos; the result is a pure rotation only when axis has unit
	 * length. Translation and the bottom row are reset, so the rotation is about the origin. For
	 * axis (0,0,1) and angle pi/2, transform maps (1,0,0) to (0,1,0).
	 */
	public void setAxisAngle(GLVector axis, float angle) {
		float cos = (float)Math.cos(angle);
		float sin = (float)Math.sin(angle);
		float t = 1.f - cos;
		
		m00 = axis.x * axis.x * t + cos;
		m11 = axis.y * axis.y * t + cos;
		m22 = cos + axis.z * axis.z * t;
		
		float tmp1 = axis.x * axis.y * t;
		float tmp2 = axis.z * sin;
		m10 = tmp1 + tmp2;
		m01 = tmp1 - tmp2;
		tmp1 = axis.x * axis.z * t;
		tmp2 = axis.y * sin;
		m20 = tmp1 - tmp2;
		m02 = tmp1 + tmp2;
		tmp1 = axis.y * axis.z * t;
		tmp2 = sin * axis.x;
		m21 = tmp1 + tmp2;
		m12 = tmp1 - tmp2;
		
		m23 = 0.f;
		m13 = 0.f;
		m03 = 0.f;
		m32 = 0.f;
		m31 = 0.f;
		m30 = 0.f;
		m33 = 1.f;
	}
    
	/**
	 * Gives the same matrix as setAxisAngle from separate axis components and a sine and cosine
	 * the caller has already computed, which must belong to the same angle.
	 */
	public void setAxisAngleRaw(float x, float y, float z, float sin, float cos) {
		float t = 1.f - cos;
		
		m00 = x * x * t + cos;
		m11 = y * y * t + cos;
		m22 = z * z * t + cos;
		
		float tmp1 = x * y * t;
		float tmp2 = z * sin;
		m10 = tmp1 + tmp2;
		m01 = tmp1 - tmp2;
		tmp1 = x * z * t;
		tmp2 = y * sin;
		m20 = tmp1 - tmp2;
		m02 = tmp1 + tmp2;
		tmp1 = t * (y * z);
		tmp2 = x * sin;
		m21 = tmp1 + tmp2;
		m12 = tmp1 - tmp2;
		
		m23 = 0.f;
		m13 = 0.f;
		m03 = 0.f;
		m32 = 0.f;
		m31 = 0.f;
		m30 = 0.f;
		m33 = 1.f;
	}
	
    @Override
    public String toString() {
        // Prints one row per line, in row order.
        return "|" + m00 + "," + m01 + "," + m02 + "," + m03 + "|\n" +
            "|" + m10 + "," + m11 + "," + m12 + "," + m13 + "|\n" +
            "|" + m20 + "," + m21 + "," + m22 + "," + m23 + "|\n" +
            "|" + m30 + "," + m31 + "," + m32 + "," + m33 + "|\n";
    }
    
}
