/*
 * Groups four checked exception types under one lazily created shared instance; being non-static
 * inner classes, they can only be constructed through that instance.
 */
package com.weldarix.tymarket.protocol;

public class ProtocolException {

	private ProtocolException() {}
	
	private static ProtocolException instance;

	/**
	 * Creates the instance on first call and returns that same object afterwards, e.g.
	 * getInstance().new LoadDataException("parse failed").
	 */
	public static ProtocolException getInstance() {
		if (instance == null) {
			instance = new ProtocolException();
		}
		return instance;
	}

	public class ServerResponseException extends Exception {

	}

	public class LoadDataException extends Exception {

		public LoadDataException() {
			super();
		}

		public LoadDataException(String message) {
			super(message);
		}

		public LoadDataException(String message, Throwable cause) {
			super(message, cause);
		}

		public LoadDataException(Throwable cause) {
			super(cause);
		}

	}

	public class ParameterException extends Exception {

	}
	
	public class NetworkErrorException extends Exception {

	}
}
