package com.VelviRix;

import android.opengl.GLES20;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The GPU is a device that does not run here: only Robolectric's GLES20 stand-in answers. */
@RunWith(RobolectricTestRunner.class)
public class OpenGLTest
{
    @Test
    public void wrappersPassTheGlAnswersBack()
    {
        // Two creates must give different names, so a wrapper that drops or fixes the GL answer
        // fails.
        assertNotEquals(OpenGL.CreateProgram(), OpenGL.CreateProgram());
        assertNotEquals(OpenGL.CreateShader(GLES20.GL_VERTEX_SHADER), OpenGL.CreateShader(GLES20.GL_FRAGMENT_SHADER));
        assertEquals(GLES20.GL_FRAMEBUFFER_COMPLETE, OpenGL.CheckFrameBufferStatus(GLES20.GL_FRAMEBUFFER));
    }
}
