/*
 * Holds the rows of a query result in memory and walks them with a cursor, like a JDBC ResultSet
 * but with no open connection behind it. Each row is a Map from upper-cased column label to value,
 * as built by CustomPreparedStatement.executeQuery, and the cursor starts before the first row.
 * Typed getters read the current row by column name and turn the empty-string marker for SQL NULL
 * into zero, false or null.
 */
package com.belvato.common.dataaccess;

import com.belvato.common.UtilException;

import java.sql.Date;
import java.util.Map;
import java.util.Vector;

public class CachedResultSet {
  /**
   * Vector of Map rows; getRow casts each element to Map.
   */
  private Vector rows;
  /**
   * Cursor position, where -1 means before the first row, so next() or first() must succeed before
   * any getter reads; otherwise Vector.get(-1) throws.
   */
  private int rowIndex;

  // false when the query returned more rows than were fetched
  private boolean isComplete;

  protected CachedResultSet(Vector v) {
    rows = v;
    rowIndex = -1;

    // Assumed complete until the creator calls setComplete.
    isComplete = true;
  }

  private CachedResultSet() {
  }

  private Map getRow() {
    return (Map) rows.get(getRowIndex());
  }

  /**
   * SQL NULL is stored as an empty string; the typed getters read it as null.
   */
  private Object getValue(String columnName) {
    Object colVal = getRow().get(columnName.toUpperCase());
    return "".equals(colVal) ? null : colVal;
  }

  public int getRowIndex() {
    return rowIndex;
  }

  public void setRowIndex(int index) throws UtilException {
    // Valid range is 0 to size()-1; the before-first position -1 can only be reached through
    // beforeFirst.
    if ((index < 0) || (index >= size())) {
      throw new UtilException("CachedResultSet index out of bounds.");
    } else {
      rowIndex = index;
    }
  }

  public int size() {
    return rows.size();
  }

  public boolean next() {
    // Moves only when another row follows; at the last row it returns false and the cursor stays
    // put.
    if ((getRowIndex() + 1) < size()) {
      rowIndex++;

      return true;
    }

    return false;
  }

  public boolean previous() {
    if ((getRowIndex() - 1) >= 0) {
      rowIndex--;

      return true;
    }

    return false;
  }

  /**
   * Returns false and leaves the cursor unchanged when there are no rows.
   */
  public boolean beforeFirst() {
    if (size() > 0) {
      rowIndex = -1;

      return true;
    }

    return false;
  }

  public boolean first() {
    if (size() > 0) {
      rowIndex = 0;

      return true;
    }

    return false;
  }

  public boolean last() {
    if (size() > 0) {
      rowIndex = (size() - 1);

      return true;
    }

    return false;
  }

  public byte getByte(String columnName) {
    // The name is upper-cased to match the stored keys; a label not in the row or SQL NULL yields 0.
    Number colVal = ((Number) getValue(columnName));
    if (colVal == null) {
      return 0;
    } else {
      return colVal.byteValue();
    }
  }

  public short getShort(String columnName) {
    Number colVal = ((Number) getValue(columnName));
    if (colVal == null) {
      return 0;
    } else {
      return colVal.shortValue();
    }
  }

  public int getInt(String columnName) {
    Number colVal = ((Number) getValue(columnName));
    if (colVal == null) {
      return 0;
    } else {
      return colVal.intValue();
    }
  }

  public long getLong(String columnName) {
    Number colVal = ((Number) getValue(columnName));
    if (colVal == null) {
      return 0;
    } else {
      return colVal.longValue();
    }
  }

  public float getFloat(String columnName) {
    Number colVal = ((Number) getValue(columnName));
    if (colVal == null) {
      return 0;
    } else {
      return colVal.floatValue();
    }
  }

  public double getDouble(String columnName) {
    Number colVal = ((Number) getValue(columnName));
    if (colVal == null) {
      return 0;
    } else {
      return colVal.doubleValue();
    }
  }

  public boolean getBoolean(String columnName) {
    // Requires the stored value to be a Boolean; any other non-empty type fails the cast.
    Boolean colVal = ((Boolean) getValue(columnName));
    if (colVal == null) {
      return false;
    } else {
      return colVal.booleanValue();
    }
  }

  public String getString(String columnName) {
    // Reads the raw value without the NULL mapping, so SQL NULL comes back as an empty string;
    // null is returned only for a label not in the row.
    Object colVal = getRow().get(columnName.toUpperCase());
    if (colVal == null) {
      return null;
    } else {
      return colVal.toString();
    }
  }

  public Date getDate(String columnName) {
    // Accepts any java.util.Date subtype, such as a Timestamp, and copies its millisecond value
    // into a new java.sql.Date.
    java.util.Date colVal = ((java.util.Date) getValue(columnName));
    if (colVal == null) {
      return null;
    } else {
      return new Date(colVal.getTime());
    }
  }

  public boolean isComplete() {
    return isComplete;
  }

  protected void setComplete(boolean complete) {
    this.isComplete = complete;
  }

  public String toString() {
    return rows.toString();
  }

  /**
   * Returns the backing Vector itself, so changes to it change what this cursor walks.
   */
  public Vector getRows() {
    return rows;
  }
}
