/*
 * Ant data element holding the id and tolerance string of one offering, fix, shareable entity or
 * fragment that Build turns into an exportable.
 */
package com.ibm.cic.ant.build;

import com.ibm.cic.ant.AbstractDataType;

public class Deployable extends AbstractDataType {
		private String fId;
		private String fTolerance;
		
		public Deployable() {
		}
		
		public void setId(String id) {
			this.fId = id;
		}
		
		public void setTolerance(String tolerance) {
			this.fTolerance = tolerance;
		}
		
		public String getId() {
			return fId;
		}
		
		public String getTolerance() {
			return fTolerance;
		}

		
	}
