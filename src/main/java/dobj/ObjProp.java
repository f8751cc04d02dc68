/*
 * Serializable property base; CheckVer reports the serialization version constant, 4.
 */
package dobj;

import java.io.Serializable;

class  ObjProp implements Serializable
{ static final long serialVersionUID=4;
  public ObjProp() { }
  public long CheckVer()
    { return serialVersionUID; }
}
