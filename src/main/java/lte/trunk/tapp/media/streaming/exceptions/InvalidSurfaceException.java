/*
 * Unchecked exception that only passes its message to RuntimeException and holds no other state.
 */
package lte.trunk.tapp.media.streaming.exceptions;

public class InvalidSurfaceException extends RuntimeException
{
    
    private static final long serialVersionUID = -7238661340093544496L;

    public InvalidSurfaceException(String message)
    {
        super(message);
    }
    
}
