package de.talnedex.sis.mapping.item.assignment;

/**
 * Assignment data that does not fit together.
 */
public class InvalidAssignmentDataException extends Exception
{
  private static final long serialVersionUID = 1L;

  public InvalidAssignmentDataException(String message)
  {
    super(message);
  }
}
