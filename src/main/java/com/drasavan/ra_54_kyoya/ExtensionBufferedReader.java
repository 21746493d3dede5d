/*
 * Reads a stream one character per read() call and returns each line with its terminator still
 * attached.
 */
package com.drasavan.ra_54_kyoya;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class ExtensionBufferedReader extends BufferedReader {
	public ExtensionBufferedReader(Reader in) {
		super(in);
	}

	public ExtensionBufferedReader(Reader in, int sz) {
		super(in, sz);
	}

	// Unlike BufferedReader, the returned line keeps its trailing '\r' or '\n'
	@Override
	public String readLine() throws IOException {
		StringBuffer bStr = new StringBuffer();
		try{
			// A "\r\n" pair comes back as two lines, "text\r" then "\n".
			for (int r = -1; (r = read()) >= 0;) {
				bStr.append((char) r);
				if ((r == '\r') || (r == '\n')) {
					return bStr.toString();
				}
			}
			// At end of stream, trailing text without a terminator is still returned; null comes
			// only once nothing remains.
			return (bStr.length() != 0 ? bStr.toString() : null);
		}catch(IOException ie){
			throw ie;
		}
	}
}
