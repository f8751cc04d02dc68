/*
 * Property record holding a three-element array w and scalars nu, E, th, all zeroed.
 */
package dobj;

public class RectangleProp extends ObjProp{
  float [] w;
  float nu, E, th;
  RectangleProp(){
      w = new float [3];
      for(int i=0;i<3;i++){w[i]=0;}
      nu=E=th=0;
  }
}
