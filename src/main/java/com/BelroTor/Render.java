/*
 * Draws one source texture into an offscreen render target: an external OES texture filled by a
 * SurfaceTexture, or a plain 2D texture. Setup builds the source texture, a shader program fitted
 * to its sampler type, and a quad in a vertex buffer, optionally recorded in a vertex array
 * object. CreateRenderTarget attaches an RGBA texture to a framebuffer and records its size. Each
 * frame runs StartRender, then Blit, then EndRender: the first saves the caller's framebuffer,
 * viewport and program and binds the target, and the last puts those three back. Every call needs
 * the GL context current on the calling thread.
 */
package com.BelroTor;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

// Draws a texture (the video's or the subtitles' sink) into a render target that Unity shows
public class Render
{
	/**
	 * The texture coordinate is multiplied by uTexMatrix, so the SurfaceTexture's transform is
	 * applied here and the quad's own coordinates stay fixed at 0..1.
	 */
	private static final String VERTEX_SHADER =
		"attribute vec4 aPosition;\n" +
		"attribute vec4 aTexCoord;\n" +
		"uniform mat4 uTexMatrix;\n" +
		"varying vec2 vTexCoord;\n" +
		"void main() {\n" +
		"  gl_Position = aPosition;\n" +
		"  vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
		"}\n";

	/**
	 * The SAMPLER token is not valid GLSL; Setup replaces it with samplerExternalOES or sampler2D
	 * before compiling.
	 */
	private static final String FRAGMENT_SHADER =
		"precision mediump float;\n" +
		"varying vec2 vTexCoord;\n" +
		"uniform SAMPLER uTexture;\n" +
		"void main() {\n" +
		"  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
		"}\n";

	// full-screen quad as a triangle strip: x, y, u, v
	private static final float[] QUAD = { -1f, -1f, 0f, 0f,   1f, -1f, 1f, 0f,   -1f, 1f, 0f, 1f,   1f, 1f, 1f, 1f };

	/**
	 * GetGlTextureHandle hands this name out, and Blit samples it on texture unit 0.
	 */
	private int m_TextureHandle;
	/**
	 * Either GL_TEXTURE_EXTERNAL_OES or GL_TEXTURE_2D; every bind of m_TextureHandle must use this
	 * target.
	 */
	private int m_TextureTarget;
	private int m_Program;
	private int m_PositionLocation;
	private int m_TexCoordLocation;
	private int m_TexMatrixLocation;
	private int m_TextureLocation;
	/**
	 * Holds QUAD, uploaded once in Setup.
	 */
	private int m_VertexBuffer;
	/**
	 * Only created, and only used by Blit, when m_bUseVertexArray is set.
	 */
	private int m_VertexArray;
	private boolean m_bUseVertexArray;
	/**
	 * Scratch space for getTransformMatrix when Blit is given no matrix, reused on every call.
	 */
	private final float[] m_Transform = new float[16];

	// render target
	private int m_FrameBuffer;
	/**
	 * The colour attachment of m_FrameBuffer; both are 0 when no target exists.
	 */
	private int m_TargetTexture;
	/**
	 * Package-visible and read by VideoPlayerTest; DestroyRenderTarget sets it back to 0.
	 */
	int m_TargetWidth;
	int m_TargetHeight;

	// GL state to put back after rendering
	private final int[] m_SavedFrameBuffer = new int[1];
	/**
	 * x, y, width and height, in glViewport's argument order.
	 */
	private final int[] m_SavedViewport = new int[4];
	private final int[] m_SavedProgram = new int[1];

	public void Setup(int width, int height, byte[] imageData, boolean oesTexture, boolean canUseGLBindVertexArray)
	{
		m_TextureTarget = oesTexture ? GLES11Ext.GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
		m_TextureHandle = CreateTexture(m_TextureTarget);
		// An external texture gets its storage from its producer, so only a 2D texture is given
		// storage here. A null imageData allocates undefined contents; otherwise it must hold
		// width*height*4 bytes, for example 64x48 needs 12288.
		if (!oesTexture)
		{
			GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE,
					imageData == null ? null : ByteBuffer.wrap(imageData));
		}
		GLES20.glBindTexture(m_TextureTarget, 0);

		String fragmentShader = FRAGMENT_SHADER.replace("SAMPLER", oesTexture ? "samplerExternalOES" : "sampler2D");
		if (oesTexture)
		{
			// GLSL requires an #extension directive before any other statement, so it is put in
			// front of the whole source.
			fragmentShader = "#extension GL_OES_EGL_image_external : require\n" + fragmentShader;
		}
		m_Program = GLES20.glCreateProgram();
		GLES20.glAttachShader(m_Program, CreateShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
		GLES20.glAttachShader(m_Program, CreateShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
		GLES20.glLinkProgram(m_Program);
		m_PositionLocation = GLES20.glGetAttribLocation(m_Program, "aPosition");
		m_TexCoordLocation = GLES20.glGetAttribLocation(m_Program, "aTexCoord");
		m_TexMatrixLocation = GLES20.glGetUniformLocation(m_Program, "uTexMatrix");
		m_TextureLocation = GLES20.glGetUniformLocation(m_Program, "uTexture");

		// 16 floats at 4 bytes each make 64 bytes. put advances the position to 16, so position(0)
		// rewinds it for glBufferData to read from the start.
		FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
		quad.put(QUAD).position(0);
		int[] ids = new int[1];
		GLES20.glGenBuffers(1, ids, 0);
		m_VertexBuffer = ids[0];
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_VertexBuffer);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, QUAD.length * Float.BYTES, quad, GLES20.GL_STATIC_DRAW);

		m_bUseVertexArray = canUseGLBindVertexArray;
		// The vertex array records the attribute pointers while the buffer is bound, so Blit only
		// has to bind the vertex array.
		if (m_bUseVertexArray)
		{
			GLES30.glGenVertexArrays(1, ids, 0);
			m_VertexArray = ids[0];
			GLES30.glBindVertexArray(m_VertexArray);
			BindQuad();
			GLES30.glBindVertexArray(0);
		}
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	public int GetGlTextureHandle()
	{
		return m_TextureHandle;
	}

	/**
	 * Allocates an empty RGBA texture of the given size and attaches it to a new framebuffer. An
	 * incomplete framebuffer is only logged, and the sizes are stored anyway. Framebuffer 0 is
	 * bound afterwards, not whatever was bound before.
	 */
	public void CreateRenderTarget(int width, int height)
	{
		m_TargetTexture = CreateTexture(GLES20.GL_TEXTURE_2D);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		int[] ids = new int[1];
		GLES20.glGenFramebuffers(1, ids, 0);
		m_FrameBuffer = ids[0];
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_FrameBuffer);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, m_TargetTexture, 0);
		int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
		if (status != GLES20.GL_FRAMEBUFFER_COMPLETE)
		{
			Log.d("Unity", "Render target incomplete: " + status);
		}
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		m_TargetWidth = width;
		m_TargetHeight = height;
	}

	/**
	 * Returns early when no framebuffer exists, so calling it twice or before CreateRenderTarget
	 * does nothing.
	 */
	public void DestroyRenderTarget()
	{
		if (m_FrameBuffer == 0)
		{
			return;
		}
		GLES20.glDeleteFramebuffers(1, new int[] { m_FrameBuffer }, 0);
		GLES20.glDeleteTextures(1, new int[] { m_TargetTexture }, 0);
		m_FrameBuffer = 0;
		m_TargetTexture = 0;
		m_TargetWidth = 0;
		m_TargetHeight = 0;
	}

	/**
	 * Must be paired with EndRender. The saved values live in the fields, so a nested StartRender
	 * would overwrite them.
	 */
	public void StartRender()
	{
		GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, m_SavedFrameBuffer, 0);
		GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, m_SavedViewport, 0);
		GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, m_SavedProgram, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_FrameBuffer);
		// The viewport covers the whole target, so the clip-space quad fills it.
		GLES20.glViewport(0, 0, m_TargetWidth, m_TargetHeight);
	}

	public void EndRender()
	{
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m_SavedFrameBuffer[0]);
		GLES20.glViewport(m_SavedViewport[0], m_SavedViewport[1], m_SavedViewport[2], m_SavedViewport[3]);
		// Blit itself unbinds its texture, buffer and vertex array; only these three values need
		// to be put back.
		GLES20.glUseProgram(m_SavedProgram[0]);
	}

	/**
	 * updateTexImage latches the newest frame into the SurfaceTexture's texture, which is expected
	 * to be m_TextureHandle. A null transform means the SurfaceTexture's own matrix is used.
	 */
	public void Blit(SurfaceTexture surfaceTexture, float[] transform)
	{
		surfaceTexture.updateTexImage();
		if (transform == null)
		{
			surfaceTexture.getTransformMatrix(m_Transform);
			transform = m_Transform;
		}
		GLES20.glUseProgram(m_Program);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(m_TextureTarget, m_TextureHandle);
		// 0 refers to the unit chosen by glActiveTexture(GL_TEXTURE0) above.
		GLES20.glUniform1i(m_TextureLocation, 0);
		// transpose is false because getTransformMatrix yields column-major order, which is what
		// GL expects.
		GLES20.glUniformMatrix4fv(m_TexMatrixLocation, 1, false, transform, 0);
		if (m_bUseVertexArray)
		{
			GLES30.glBindVertexArray(m_VertexArray);
		}
		else
		{
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_VertexBuffer);
			BindQuad();
		}
		// As a strip, the four vertices (-1,-1), (1,-1), (-1,1), (1,1) form two triangles that
		// cover clip space.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		if (m_bUseVertexArray)
		{
			GLES30.glBindVertexArray(0);
		}
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindTexture(m_TextureTarget, 0);
	}

	// private methods

	private static int CreateTexture(int target)
	{
		// Leaves the new texture bound; Setup and CreateRenderTarget rely on that when they call
		// glTexImage2D. External textures accept only clamp-to-edge wrapping.
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(target, ids[0]);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		return ids[0];
	}

	private static int CreateShader(int type, String source)
	{
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		return shader;
	}

	// the quad's attributes, from the bound vertex buffer
	private void BindQuad()
	{
		// Requires the vertex buffer to be bound. Each vertex is 4 floats, a 16-byte stride: the
		// position comes from byte offset 0 and the texture coordinate from offset 8. The shader's
		// vec4 attributes get z=0 and w=1 by default.
		GLES20.glEnableVertexAttribArray(m_PositionLocation);
		GLES20.glVertexAttribPointer(m_PositionLocation, 2, GLES20.GL_FLOAT, false, 16, 0);
		GLES20.glEnableVertexAttribArray(m_TexCoordLocation);
		GLES20.glVertexAttribPointer(m_TexCoordLocation, 2, GLES20.GL_FLOAT, false, 16, 8);
	}
}
