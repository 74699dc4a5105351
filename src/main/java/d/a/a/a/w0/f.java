package d.a.a.a.w0;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.util.Args;
import cz.msebera.android.httpclient.util.ByteArrayBuffer;

import java.io.IOException;
import java.io.InputStream;

public final class f {

   public static void a(HttpEntity entityobj) throws IOException {
      if(entityobj == null) {
         return;
      }

      if(entityobj.isStreaming()) {
         InputStream instream = entityobj.getContent();
         if(instream != null) {
            instream.close();
         }
      }

   }

   public static byte[] b(HttpEntity entityobj) throws IOException {
      Args.notNull(entityobj, "Entity");
      InputStream instream = entityobj.getContent();
      if(instream == null) {
         return null;
      } else {
         try {
            // Keeps the int cast below from wrapping: a length over 2147483647 is rejected before
            // any byte is read.
            Args.check(entityobj.getContentLength() <= 2147483647L, "HTTP entity too large to be buffered in memory");
            int ex = (int)entityobj.getContentLength();
            // A negative length, such as an unknown one, falls back to a 4096-byte initial
            // capacity.
            if(ex < 0) {
               ex = 4096;
            }

            ByteArrayBuffer buffer = new ByteArrayBuffer(ex);
            byte[] tmp = new byte[4096];

            int l;
            while((l = instream.read(tmp)) != -1) {
               buffer.append(tmp, 0, l);
            }

            byte[] b = buffer.toByteArray();
            return b;
         } finally {
            // Runs even when a read fails.
            instream.close();
         }
      }
   }
}
