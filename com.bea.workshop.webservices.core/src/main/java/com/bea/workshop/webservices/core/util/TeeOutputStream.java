package com.bea.workshop.webservices.core.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputStream that writes identical output to two OutputStream objects. This is
 * analogous to the Unix command "tee"; hence the name of the class.
 */
public class TeeOutputStream extends OutputStream {
	// ---------------
	// Instance State
	// ---------------
	private OutputStream _teeStream = null;
	private OutputStream _outStream = null;
	
	// ------------
	// Constructor
	// ------------
	/**
	 * Create a new TeeOutputStream
	 * @param outStream the primary output stream
	 * @param teeStream the output stream that will also receive the output of the TeeOutputStream
	 */
	public TeeOutputStream(OutputStream outStream,
				    	   OutputStream teeStream) {
		_outStream = outStream;
		_teeStream = teeStream;
	}
	
	// -------------------------
	// JavaDoc From OutputStream
	// -------------------------
	/**
	 * @see OutputStream#write(int)
	 */
	@Override
	public void write(int c) throws IOException {
		// The primary stream is written first. If it throws, the tee stream gets nothing for this
		// byte.
		_outStream.write(c);
		_teeStream.write(c);
	}
	
	/**
	 * @see OutputStream#close()
	 */
	@Override
	public void close() throws IOException {
		// Close only the teeStream (e.g., file)
		_teeStream.close();
	}
	
	/**
	 * @see OutputStream#flush()
	 */
	@Override
	public void flush() throws IOException {
		_outStream.flush();
		_teeStream.flush();
	}
}
