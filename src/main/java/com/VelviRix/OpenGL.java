/*
 * Provides thin static wrappers over Android's GLES20 calls so that a caller holding plain ints,
 * arrays and strings can drive OpenGL ES 2.0 without building NIO buffers. Getters and name
 * generators allocate a one-element IntBuffer, let GL write into it and return element 0, while
 * the delete methods pack one name into such a buffer. Pixel and vertex arrays are wrapped rather
 * than copied, so GL reads from or writes into the caller's arrays directly. Every method needs a
 * current GL context on the calling thread.
 */
package com.VelviRix;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

class OpenGL
{
	/**
	 * The array must hold width*height pixels in the given format and type; a 4x4 RGBA
	 * unsigned-byte update needs 64 bytes.
	 */
	static public void TexSubImage2D(int target, int level, int xoffset, int yoffset, int width, int height, int format, int type, byte[] pixels)
	{
		GLES20.glTexSubImage2D(target, level, xoffset, yoffset, width, height, format, type, ByteBuffer.wrap(pixels));
	}
	
	static public void BindTexture(int target, int texture)
	{
		GLES20.glBindTexture(target, texture);
	}
	
	static public int GenFrameBuffer()
	{				
		// IntBuffer.allocate gives an array-backed buffer, so array()[0] reads the name GL wrote
		// at position 0.
		IntBuffer bufferName = IntBuffer.allocate(1);
		GLES20.glGenFramebuffers(1, bufferName);
		return bufferName.array()[0];
	}
	
	static public int GenRenderBuffer()
	{				
		IntBuffer bufferName = IntBuffer.allocate(1);
		GLES20.glGenRenderbuffers(1, bufferName);
		return bufferName.array()[0];
	}
	
	static public void BindFrameBuffer(int target, int frameBuffer)
	{
		GLES20.glBindFramebuffer(target, frameBuffer);
	}

	static public void BindRenderBuffer(int target, int renderBuffer)
	{
		GLES20.glBindRenderbuffer(target, renderBuffer);
	}
	
	static public void FrameBufferRenderBuffer(int target, int attachment, int renderBufferTarget, int renderBuffer)
	{
		GLES20.glFramebufferRenderbuffer(target, attachment, renderBufferTarget, renderBuffer);
	}
	
	/**
	 * Only one int is read back, so pname must be a single-valued query such as width or height.
	 */
	static public int GetRenderBufferParameteriv(int target, int pname)
	{
		IntBuffer param = IntBuffer.allocate(1);
		GLES20.glGetRenderbufferParameteriv(target, pname, param);
		return param.array()[0];
	}
	
	static public int CheckFrameBufferStatus(int target)
	{
		return GLES20.glCheckFramebufferStatus(target);
	}
	
	static public int GenBuffer()
	{		
		IntBuffer bufferName = IntBuffer.allocate(1);
		GLES20.glGenBuffers(1, bufferName);
		return bufferName.array()[0];
	}

	static public void FrameBufferTexture2D(int target, int attachment, int textarget, int texture, int level)
	{
		GLES20.glFramebufferTexture2D(target, attachment, textarget, texture, level);
	}
	
	static public int GetIntegerv(int pname)
	{
		// The buffer has room for one integer, so this suits only pnames that yield a single
		// value.
		IntBuffer param = IntBuffer.allocate(1);
		GLES20.glGetIntegerv(pname, param);
		return param.array()[0];
	}
	
	static public void DeleteFrameBuffer(int bufferName)
	{
		// One name is packed into the array so glDeleteFramebuffers can read it with count 1.
		IntBuffer buffer = IntBuffer.allocate(1);
		buffer.array()[0] = bufferName;
		GLES20.glDeleteFramebuffers(1, buffer);
	}

	static public void DeleteRenderBuffer(int bufferName)
	{
		IntBuffer buffer = IntBuffer.allocate(1);
		buffer.array()[0] = bufferName;
		GLES20.glDeleteRenderbuffers(1, buffer);
	}

	static public void DeleteBuffer(int bufferName)
	{
		IntBuffer buffer = IntBuffer.allocate(1);
		buffer.array()[0] = bufferName;
		GLES20.glDeleteBuffers(1, buffer);
	}
	
	/**
	 * size is in bytes, not floats; uploading 12 floats needs size 48.
	 */
	static public void BufferData(int target, int size, float[] data, int usage)
	{
		FloatBuffer dataBuffer = FloatBuffer.wrap(data);
		GLES20.glBufferData(target, size, dataBuffer, usage);
	}

	static public void EnableVertexAttribArray(int index)	
	{
		GLES20.glEnableVertexAttribArray(index);
	}
	
	/**
	 * ptr is a byte offset into the buffer currently bound to GL_ARRAY_BUFFER, so BindBuffer must
	 * come first.
	 */
	static public void VertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int ptr)
	{
		GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, ptr);
	}
	
	static public void DrawArrays(int mode, int first, int count)
	{
		GLES20.glDrawArrays(mode, first, count);
	}
	
	static public void BindBuffer(int target, int buffer)
	{
		GLES20.glBindBuffer(target, buffer);
	}
	
	static public void Clear(int mask)
	{
		GLES20.glClear(mask);
	}
	
	static public void ClearColor(float red, float green, float blue, float alpha)
	{
		GLES20.glClearColor(red, green, blue, alpha);
	}
	
	static public int CreateProgram()
	{
		// GL returns 0 when a program object cannot be created.
		return GLES20.glCreateProgram();
	}
	
	static public void AttachShader(int program, int shader)
	{
		GLES20.glAttachShader(program, shader);
	}
	
	static public void LinkProgram(int program)
	{
		GLES20.glLinkProgram(program);
	}
	
	static public void UseProgram(int program)
	{
		GLES20.glUseProgram(program);
	}
	
	static public int CreateShader(int type)
	{
		return GLES20.glCreateShader(type);
	}
	
	static public void ShaderSource(int shader, String string)
	{
		GLES20.glShaderSource(shader, string);
	}
	
	static public void CompileShader(int shader)
	{
		GLES20.glCompileShader(shader);
	}
	
	/**
	 * Bindings take effect only at the next LinkProgram, so call this before linking.
	 */
	static public void BindAttribLocation(int program, int index, String name)
	{
		GLES20.glBindAttribLocation(program, index, name);	
	}
	
	static public String GetShaderInfoLog(int shader)
	{
		return GLES20.glGetShaderInfoLog(shader);
	}
	
	/**
	 * Read a single status such as compile status; check it before trusting the shader and use
	 * GetShaderInfoLog for details.
	 */
	static public int GetShaderiv(int shader, int pname)
	{
		IntBuffer param = IntBuffer.allocate(1);
		GLES20.glGetShaderiv(shader, pname, param);
		return param.array()[0];
	}
	
	static public String GetProgramInfoLog(int program)
	{
		return GLES20.glGetProgramInfoLog(program);
	}
	
	static public int GetProgramiv(int program, int pname)
	{
		IntBuffer param = IntBuffer.allocate(1);
		GLES20.glGetProgramiv(program, pname, param);
		return param.array()[0];
	}
	
	static public int GetUniformLocation(int program, String name)
	{
		return GLES20.glGetUniformLocation(program, name);
	}
	
	static public void Uniform1i(int location, int x)
	{
		GLES20.glUniform1i(location, x);
	}

	static public void UniformMatrix4fv(int location, int count, boolean transpose, float[] value)
	{
		// The offset is always 0, so matrices are read from the start of value; count 2 needs 32
		// floats.
		GLES20.glUniformMatrix4fv(location, count, transpose, value, 0);
	}
	
	static public void Uniform4fv(int location, int count, float[] v)
	{
		// Each of the count vectors takes four floats, read from index 0.
		GLES20.glUniform4fv(location, count, v, 0);
	}
	
	static public void Enable(int cap)
	{
		GLES20.glEnable(cap);
	}
	
	static public void Disable(int cap)
	{
		GLES20.glDisable(cap);
	}
	
	static public void BlendFunc(int sfactor, int dfactor)
	{
		GLES20.glBlendFunc(sfactor, dfactor);
	}
	
	static public void Uniform1f(int location, float x)
	{
		GLES20.glUniform1f(location, x);
	}

	static public void Viewport(int x, int y, int width, int height)
	{
		GLES20.glViewport(x, y, width, height);
	}
	
	static public void ActiveTexture(int texture)
	{
		GLES20.glActiveTexture(texture);
	}
	
	static public void ReadPixels(int x, int y, int width, int height, int format, int type, byte[] pixels)
	{
		// GL writes into the caller's array; a 2x2 RGBA unsigned-byte read needs 16 bytes.
		GLES20.glReadPixels(x, y, width, height, format, type, ByteBuffer.wrap(pixels));
	}
}
