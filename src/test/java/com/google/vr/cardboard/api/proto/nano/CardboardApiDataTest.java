/*
 * Round-trip tests of the nano protobuf messages that describe render textures. One test writes a
 * list of two eye entries with MessageNano.toByteArray and checks that parseFrom returns every
 * field. The other writes repeated fields one value per tag with CodedOutputByteBufferNano and
 * checks that parsing gathers each tag's values into one array.
 */
package com.google.vr.cardboard.api.proto.nano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.MessageNano;
import com.google.vr.cardboard.api.proto.nano.CardboardApiData.RenderTextureParamsListData;
import com.google.vr.cardboard.api.proto.nano.CardboardApiData.RenderTextureParamsListData.RenderTextureParamsData;

import org.junit.Test;

public class CardboardApiDataTest {
    /**
     * The pointer and viewport depend on type, so entries swapped in order would fail the
     * comparison.
     */
    private static RenderTextureParamsData eye(int type) {
        RenderTextureParamsData params = new RenderTextureParamsData().setNativePtr(0x1234567890L + type).setEyeType(type);
        params.textureSize = new int[] {1024, 768};
        params.eyeViewportBounds = new float[] {0f, 0.5f * type, 0.5f, 1f};
        params.eyeFov = new float[] {40f, 40f, 35f, 45f};
        return params;
    }

    @Test
    public void listWrittenParsesBackTheSame() throws Exception {
        RenderTextureParamsListData list = new RenderTextureParamsListData();
        list.paramsData = new RenderTextureParamsData[] {eye(0), eye(1)};
        RenderTextureParamsListData parsed = RenderTextureParamsListData.parseFrom(MessageNano.toByteArray(list));
        assertEquals(2, parsed.paramsData.length);
        for (int i = 0; i < 2; i++) {
            assertEquals(0x1234567890L + i, parsed.paramsData[i].getNativePtr());
            assertEquals(i, parsed.paramsData[i].getEyeType());
            assertArrayEquals(list.paramsData[i].textureSize, parsed.paramsData[i].textureSize);
            // A delta of 0 because floats must survive the round trip bit for bit.
            assertArrayEquals(list.paramsData[i].eyeViewportBounds, parsed.paramsData[i].eyeViewportBounds, 0f);
            assertArrayEquals(list.paramsData[i].eyeFov, parsed.paramsData[i].eyeFov, 0f);
        }
    }

    @Test
    public void unpackedRepeatedFieldsParseToo() throws Exception {
        // Fields 2, 3 and 4 are written as separate tagged values; the assertions show they parse
        // into textureSize, eyeViewportBounds and eyeFov.
        byte[] buffer = new byte[64];
        CodedOutputByteBufferNano out = CodedOutputByteBufferNano.newInstance(buffer);
        out.writeInt32(2, 640);
        out.writeInt32(2, 480);
        out.writeFloat(3, 0.25f);
        out.writeFloat(3, 0.75f);
        out.writeFloat(4, 90f);
        // buffer.length minus spaceLeft is the number of bytes written, so only those bytes are
        // parsed and not the unused zeros after them.
        RenderTextureParamsData parsed = RenderTextureParamsData.parseFrom(java.util.Arrays.copyOf(buffer, buffer.length - out.spaceLeft()));
        assertArrayEquals(new int[] {640, 480}, parsed.textureSize);
        assertArrayEquals(new float[] {0.25f, 0.75f}, parsed.eyeViewportBounds, 0f);
        assertArrayEquals(new float[] {90f}, parsed.eyeFov, 0f);
        // Field 1 was never written, so nativePtr reads as absent.
        assertFalse(parsed.hasNativePtr());
    }
}
