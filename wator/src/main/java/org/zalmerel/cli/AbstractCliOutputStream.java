package org.zalmerel.cli;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/** Decodes UTF-8 output into text: once per finished line and with the unfinished rest on flush and close. */
public abstract class AbstractCliOutputStream extends OutputStream {

	/**
	 * Malformed or unmappable bytes become replacement characters instead of failing the write, so
	 * any byte stream still yields text.
	 */
	private final CharsetDecoder _decoder = StandardCharsets.UTF_8.newDecoder().onMalformedInput( CodingErrorAction.REPLACE ).onUnmappableCharacter( CodingErrorAction.REPLACE );
	private final ByteArrayOutputStream _bytes = new ByteArrayOutputStream();

	/** {@inheritDoc} */
	@Override
	public synchronized void write( int aByte ) {
		// A line feed byte never occurs inside a multi-byte UTF-8 sequence, so lines are split on
		// bytes.
		if ( aByte == '\n' ) {
			// A line feed always reports a complete line, even an empty one, so blank lines come
			// through.
			emit( true, true );
		}
		else {
			_bytes.write( aByte );
		}
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void flush() {
		// A flush reports the text so far as unfinished without ending the line.
		emit( false, false );
	}

	/** {@inheritDoc} */
	@Override
	public synchronized void close() {
		emit( false, true );
	}

	/** Receives decoded text. */
	protected abstract void onText( String aText, boolean isComplete );

	private void emit( boolean isComplete, boolean isEnd ) {
		final ByteBuffer theBytes = ByteBuffer.wrap( _bytes.toByteArray() );
		// UTF-8 gives at most one char per byte, even with replacements, so the buffer never
		// overflows; the extra char keeps it non-empty at zero bytes.
		final CharBuffer theChars = CharBuffer.allocate( theBytes.remaining() + 1 );
		// Unless the text ends, the bytes of a character split by a flush wait for the rest.
		_decoder.decode( theBytes, theChars, isEnd );
		if ( isEnd ) {
			_decoder.flush( theChars );
			// At a line end or on close, leftover bytes of an unfinished character become
			// replacement characters, and the decoder starts fresh for the next text.
			_decoder.reset();
		}
		_bytes.reset();
		// Keeps the bytes the decoder left over, the start of a split character, for the next
		// call.
		_bytes.write( theBytes.array(), theBytes.position(), theBytes.remaining() );
		final String theText = theChars.flip().toString();
		if ( isComplete ) {
			// A CRLF line loses its carriage return, so Windows line endings give the same text as
			// plain line feeds.
			onText( theText.endsWith( "\r" ) ? theText.substring( 0, theText.length() - 1 ) : theText, true );
		}
		else if ( !theText.isEmpty() ) {
			onText( theText, false );
		}
	}
}
