package gui;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * An InputStream over another that skips a Unicode byte-order mark and reports the encoding it
 * names. A stream without a mark is read unchanged and reports the default encoding given.
 */
public class UnicodeInputStream extends InputStream {
	PushbackInputStream in;
	String encoding;

	public UnicodeInputStream(InputStream in, String defaultEncoding) {
		this.in = new PushbackInputStream(in, 4);
		encoding = defaultEncoding;
		byte[] b = new byte[4];
		int n = 0, num;
		try {
			while (n < 4 && (num = this.in.read(b, n, 4 - n)) > 0) {
				n += num;
			}
			int bomLength = 0;
			if (n >= 3 && (b[0] & 0xFF) == 0xEF && (b[1] & 0xFF) == 0xBB && (b[2] & 0xFF) == 0xBF) {
				encoding = "UTF-8";
				bomLength = 3;
			} else if (n >= 4 && b[0] == 0 && b[1] == 0 && (b[2] & 0xFF) == 0xFE && (b[3] & 0xFF) == 0xFF) {
				encoding = "UTF-32BE";
				bomLength = 4;
			} else if (n >= 4 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE && b[2] == 0 && b[3] == 0) {
				encoding = "UTF-32LE";
				bomLength = 4;
			} else if (n >= 2 && (b[0] & 0xFF) == 0xFE && (b[1] & 0xFF) == 0xFF) {
				encoding = "UTF-16BE";
				bomLength = 2;
			} else if (n >= 2 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xFE) {
				encoding = "UTF-16LE";
				bomLength = 2;
			}
			// the bytes after the mark are given back to be read
			if (n > bomLength) {
				this.in.unread(b, bomLength, n - bomLength);
			}
		} catch (IOException e) {
		}
	}

	/** The encoding named by the byte-order mark, else the default encoding. **/
	public String getEncoding() {
		return encoding;
	}

	public int read() throws IOException {
		return in.read();
	}

	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}

	public void close() throws IOException {
		in.close();
	}
}
