package d.a.a.a.w0;

import d.a.a.a.k;

import java.io.IOException;
import java.io.InputStream;

public final class f {

   public static void a(k entityobj) throws IOException {
      if(entityobj == null) {
         return;
      }

      if(entityobj.a()) {
         InputStream instream = entityobj.m();
         if(instream != null) {
            instream.close();
         }
      }

   }

   public static byte[] b(k entityobj) throws IOException {
      a_2.h(entityobj, "Entity");
      InputStream instream = entityobj.m();
      if(instream == null) {
         return null;
      } else {
         try {
            // Keeps the int cast below from wrapping: a length over 2147483647 is rejected before
            // any byte is read.
            a_2.a(entityobj.n() <= 2147483647L, "HTTP entity too large to be buffered in memory");
            int ex = (int)entityobj.n();
            // A negative length, such as an unknown one, falls back to a 4096-byte initial
            // capacity.
            if(ex < 0) {
               ex = 4096;
            }

            c_2 buffer = new c_2(ex);
            byte[] tmp = new byte[4096];

            int l;
            while((l = instream.read(tmp)) != -1) {
               buffer.c(tmp, 0, l);
            }

            byte[] b = buffer.m();
            return b;
         } finally {
            // Runs even when a read fails.
            instream.close();
         }
      }
   }
}
