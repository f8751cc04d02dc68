package math;

import java.io.Serializable;

/**
 * Links a line to the two joints it connects.
 */
class lineConnect implements Serializable {
	/**
	 * Changing this value makes previously serialized lineConnect objects fail to deserialize.
	 */
	static final long serialVersionUID = 4;
	
	/** Index of the second joint. */
	public int j2;
	/** Index of the first joint. */
	public int j1;
	/** Index of the line. */
	public int ln;
   
	lineConnect() {
		ln = 0;
		j1 = 0;
		j2 = 0;
	}

	/**
	 * Indices are stored as given, without range checks.
	 */
	lineConnect(int index, int fJoint, int sJoint) {
		ln = index;
		j1 = fJoint;
		j2 = sJoint;
	}
}
