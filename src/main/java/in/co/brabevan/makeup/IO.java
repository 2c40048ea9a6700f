/*
 * Static helpers that drain a stream into bytes, UTF-8 text or a bitmap. Each closes the stream it
 * was given, and returns null instead of throwing when the input is null or reading fails.
 */
package in.co.brabevan.makeup;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

public class IO {
	  private IO() { }

	  public static final byte[] EMPTY_BYTES = new byte[] { };

	  
	  
	  public static final Charset UTF_8 = Charset.forName("UTF-8");

	  
	  /**
	   * Null is ignored and any IOException from close is swallowed, so this can be called from
	   * finally blocks.
	   */
	  public static void close(Closeable closeable) {
	    if (closeable != null) {
	      try {
	        closeable.close();
	      } catch (IOException ignored) {
	      }
	    }
	  }

	  
	  public static byte[] readData(InputStream in) {
	    if (in != null) {
	      ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	      int nRead;
	      // Reads in 1024-byte chunks until read returns -1; a 2500-byte stream takes three reads
	      // of 1024, 1024 and 452 bytes.
	      byte[] data = new byte[1024];
	      try {
	        while ((nRead = in.read(data)) != -1) {
	          buffer.write(data, 0, nRead);
	        }
	        return buffer.toByteArray();
	      } catch (IOException e) {
	        // ignore
	      } finally {
	        close(in);
	      }
	    }
	    return null;
	  }
	  
	  public static String readString(InputStream in) {
	    // Decodes the bytes as UTF-8 regardless of the platform default charset.
	    return in == null ? null : readString(new InputStreamReader(in, UTF_8));
	  }


	  public static String readString(Reader in) {
	    if (in != null) {
	      StringBuilder out = new StringBuilder();
	      char[] data = new char[1024];
	      int nRead;
	      try {
	        while ((nRead = in.read(data)) != -1) {
	          out.append(data, 0, nRead);
	        }
	        return out.toString();
	      } catch (IOException e) {
	        // ignore
	      } finally {
	        close(in);
	      }
	    }
	    return null;
	  }

	  
	  public static Bitmap readBitmap(InputStream in) {
	    if (in != null) {
	      try {
	        // decodeStream returns null for data it cannot decode, and any thrown exception also
	        // ends in null.
	        return BitmapFactory.decodeStream(in);
	      } catch (Exception ignored) {
	      } finally {
	        close(in);
	      }
	    }
	    return null;
	  }
	  
	  public static Bitmap readBitmap(AssetManager assetManager, String file) {
	    try {
	      // A missing asset makes open throw IOException, giving null; an opened stream is closed
	      // by readBitmap(InputStream).
	      return readBitmap(assetManager.open(file));
	    } catch (IOException ignored) {
	      return null;
	    }
	  }

}
