package lte.trunk.tapp.media.streaming.exceptions;

/**
 * The exception that is thrown when you try to stream using a configuration
 * that is not supported.
 */
public class ConfNotSupportedException extends RuntimeException
{
    private static final long serialVersionUID = 5876298277802827615L;

    public ConfNotSupportedException(String message)
    {
        super(message);
    }
    
}
