/*
 * Joins several FixedLengthField parts into one text input. currentIndex is the part being edited.
 * Parts with blockType 1 take no input, and the cursor moves past them. moveLeft, moveRight and
 * insert move between parts. After most of these moves, notifyCurrent has the shared MultiTapField
 * rebuild its allowed characters from the new part's charMode. The getters combine parts, and
 * clear sets every part to null, so no method can be used afterwards.
 */
package unnamed;

public final class SequenceInput implements TextInput
{
  private MultiTapField field;
  protected int currentIndex = 0;
  
  protected FixedLengthField[] parts;
  
  public SequenceInput( MultiTapField field, FixedLengthField[] parts )
  {
    this.field = field;
    this.parts = parts;
    
    reset();
  }
  
  public final void setText( String text )
  {
    // Gives the whole text to every part, not a slice to each.
    for ( int i = 0, l = parts.length; i < l; ++i )
      parts[i].setText( text );
  }
  
  public final boolean moveLeft()
  {
    while ( true )
    {
      // First tries moving within the current part. Success with a cursor still at 0 or more ends
      // the move.
      if ( parts[currentIndex].moveLeft() && parts[currentIndex].getCursor() >= 0 )
        return true;
      
      if ( currentIndex == 0 )
        return false;
      // Stops when the only part to the left is a blockType 1 part, so the cursor never rests on
      // it.
      if ( currentIndex == 1 && parts[0].blockType == 1 )
        return false;
      
      --currentIndex;
      
      notifyCurrent();
      
      // On an editable part, the cursor goes to that part's last character.
      if ( parts[currentIndex].blockType != 1 )
        return parts[currentIndex].setCursor( parts[currentIndex].getText().length() - 1 );
      if ( currentIndex == 0 )
        return true;
      
      // Moves past the blockType 1 part, and the loop then tries moveLeft on the part before it.
      --currentIndex;
      
      notifyCurrent();
    }
  }
  
  public final void reset()
  {
    // Starts at the first editable part with its cursor at 0. If no part is editable, currentIndex
    // stays 0.
    for ( int i = 0, l = parts.length; i < l; ++i )
      if ( parts[i].blockType != 1 )
      {
        currentIndex = i;
        
        parts[currentIndex].cursor = 0;
        
        notifyCurrent();
        
        break;
      }
  }
  
  public final boolean moveRight()
  {
    while ( true )
    {
      // Succeeds while the cursor stays below the part's capacity. Reaching capacity hands over to
      // the next part.
      if ( parts[currentIndex].moveRight() && parts[currentIndex].getCursor() < parts[currentIndex].capacity() )
        return true;
      
      if ( currentIndex == parts.length - 1 )
        return false;
      // Stops when the last part is blockType 1, since there is nothing editable after it.
      if ( currentIndex == parts.length - 2 && parts[parts.length - 1].blockType == 1 )
        return false;
      
      ++currentIndex;
      
      notifyCurrent();
      
      // An editable next part takes the cursor at position 0.
      if ( parts[currentIndex].blockType != 1 )
        return parts[currentIndex].setCursor( 0 );
    }
  }
  
  public final boolean backspace()
  {
    // Deletes the character that the cursor moves onto. At the very start nothing is deleted and
    // false is returned.
    if ( !moveLeft() )
      return false;
    
    return parts[currentIndex].deleteChar();
  }
  
  public final boolean insert( char ch, boolean insertMode )
  {
    if ( parts[currentIndex].blockType == 1 )
    {
      // Input on a blockType 1 part goes to the next part through recursion. The allowed
      // characters are rebuilt only when that insert succeeds, and currentIndex stays advanced
      // either way.
      if ( currentIndex < parts.length - 1 )
      {
        ++currentIndex;
        
        if ( insert( ch, insertMode ) )
        {
          notifyCurrent();
          return true;
        }
      }
      
      return false;
    }
    
    return parts[currentIndex].insert( ch, insertMode );
  }
  
  public final char[] getChars()
  {
    return getText().toCharArray();
  }
  
  public final String getText()
  {
    StringBuffer sb = new StringBuffer();
    
    for ( int i = 0, l = parts.length; i < l; ++i )
      sb.append( parts[i].getText() );
    
    return new String( sb );
  }
  
  public final int getLength()
  {
    int c = 0;
    
    for ( int i = 0, l = parts.length; i < l; ++i )
      c += parts[i].getLength();
    
    return c;
  }
  
  public final int getCursor()
  {
    // The combined cursor is the cursor in the current part plus the lengths of all earlier parts.
    // For example, earlier lengths of 3 and 1 with cursor 2 give 6. Any exception, such as after
    // clear, leaves the sum built so far.
    int c = 0;
    
    try
    {
      c = parts[currentIndex].getCursor();
      
      for ( int i = 0; i < currentIndex; ++i )
        c += parts[i].getLength();
    }
    catch ( Exception ignored ) {}
    
    return c;
  }
  
  private void notifyCurrent()
  {
    // Skipped for blockType 1 parts, so their charMode never becomes the allowed set.
    if ( parts[currentIndex].blockType != 1 )
      field.buildAllowedChars( parts[currentIndex].charMode );
  }
  
  public final boolean isFilled()
  {
    // Every part, including blockType 1 parts, must report complete.
    for ( int i = 0, l = parts.length; i < l; ++i )
      if ( parts[i].isComplete() == false )
        return false;
    
    return true;
  }
  
  public final void clear()
  {
    for ( int i = 0, l = parts.length; i < l; ++i )
      parts[i] = null;
    
    parts = null;
  }
}
