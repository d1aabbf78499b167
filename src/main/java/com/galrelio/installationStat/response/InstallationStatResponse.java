/*
 * Holds the success flag that Gson fills from the server's installation reply; if the JSON has no
 * such field, the flag stays false and the reply counts as a failure.
 */
package com.galrelio.installationStat.response;

import java.io.Serializable;

public class InstallationStatResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private boolean success;

	public final boolean isSuccess() {	return success; }
	public final void setSuccess(boolean success) { this.success = success; }
}
