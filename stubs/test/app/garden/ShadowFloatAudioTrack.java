// Device stand-in for the audio output: a Robolectric shadow of android.media.AudioTrack whose
// float writes are taken as written (Robolectric's own shadow has no native_write_float). The
// samples go on as the bytes of PCM float to Robolectric's ShadowAudioTrack, so its playback head
// reports the frames written and its audio data listeners see them. No sound is made.
// Registered for every Robolectric run in src/test/resources/robolectric.properties.
package app.garden;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@Implements(AudioTrack.class)
public class ShadowFloatAudioTrack extends ShadowAudioTrack {
    @Implementation
    protected int native_write_float(float[] audioData, int offsetInFloats, int sizeInFloats, int format, boolean isBlocking) {
        ByteBuffer bytes = ByteBuffer.allocate(sizeInFloats * 4).order(ByteOrder.nativeOrder());
        bytes.asFloatBuffer().put(audioData, offsetInFloats, sizeInFloats);
        int written = native_write_byte(bytes.array(), 0, bytes.capacity(), format, isBlocking);
        return written < 0 ? written : written / 4;
    }
}
