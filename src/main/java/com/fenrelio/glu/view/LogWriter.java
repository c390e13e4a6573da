package com.fenrelio.glu.view;

import android.util.Log;

import java.io.Writer;

/**
 * A simple buffering Writer that prints completed lines to the log. Unterminated
 * lines are printed on flush or close.
 */
final class LogWriter extends Writer
{
    private StringBuilder buffer = new StringBuilder();
    
    public final void close()
    {
        emitLine();
    }

    public final void flush()
    {
        emitLine();
    }

    /**
     * A newline ends a line and is not logged. Every other character, including '\r', is buffered.
     */
    public final void write( char[] buffer, int offset, int count )
    {
        for ( int i = 0; i < count; i++ )
        {
            char ch = buffer[offset + i];
            if ( ch == '\n' )
            {
                emitLine();
            }
            else
            {
                this.buffer.append( ch );
            }
        }
    }
    
    private void emitLine()
    {
        // Empty lines are dropped.
        if ( buffer.length() > 0 )
        {
            // Logged at verbose level, tagged with the view's class name.
            Log.v( GLSurfaceView.class.getSimpleName(), buffer.toString() );
            buffer.delete( 0, buffer.length() );
        }
    }
}
