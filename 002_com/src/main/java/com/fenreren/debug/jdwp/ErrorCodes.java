package com.fenreren.debug.jdwp;

/**
 * Values are not contiguous, and numbers in the gaps stay unnamed. JdwpConstants implements this
 * interface and switches on these values in errorName, so each value must stay unique. A new code
 * without a case there prints as "UNKNOWN_ERROR_ID(!!!)". Interface fields are implicitly public
 * static final, so implementing classes use them unqualified.
 */
public interface ErrorCodes {
  
  /**
   * No error has occurred
   */
  int ERROR_NONE = 0;
  
  /**
   * Invalid thread
   */
  int ERROR_INVALID_THREAD = 10;
  
  /**
   * Thread group invalid
   */
  int ERROR_INVALID_THREAD_GROUP = 11;
  
  /**
   * Invalid priority
   */
  int ERROR_INVALID_PRIORITY = 12;
  
  /**
   * Thread not suspended
   */
  int ERROR_THREAD_NOT_SUSPENDED = 13;
  
  /**
   * Thread already suspended
   */
  int ERROR_THREAD_SUSPENDED = 14;
  
  /**
   * Invalid object passed
   */
  int ERROR_INVALID_OBJECT = 20;
  
  /**
   * Invalid class passed
   */
  int ERROR_INVALID_CLASS = 21;
  
  /**
   * Class not prepared
   */
  int ERROR_CLASS_NOT_PREPARED = 22;
  
  /**
   * Invalid method id
   */
  int ERROR_INVALID_METHOD_ID = 23;
  
  /**
   * Invalid location
   */
  int ERROR_INVALID_LOCATION = 24;
  
  /**
   * Invalid field id
   */
  int ERROR_INVALID_FIELDID = 25;
  
  /**
   * Invalid frame id
   */
  int ERROR_INVALID_FRAMEID = 30;
  
  /**
   * Thread has no more frames
   */
  int ERROR_NO_MORE_FRAMES = 31;
  
  /**
   * Frame is opaque
   */
  int ERROR_OPAQUE_FRAME = 32;
  
  /**
   * Frame not on the current stack
   */
  int ERROR_NOT_CURRENT_FRAMES = 33;
  
  /**
   * Type mismatch
   */
  int ERROR_TYPE_MISMATCH = 34;
  
  /**
   * Invalid slot
   */
  int ERROR_INVALID_SLOT = 35;
  
  /**
   * Duplicate
   */
  int ERROR_DUPLICATE = 40;
  
  /**
   * Not found
   */
  int ERROR_NOT_FOUND = 41;
  
  /**
   * Invalid monitor
   */
  int ERROR_INVALID_MONITOR = 50;
  
  /**
   * NOT_MONITOR_OWNER
   */
  int ERROR_NOT_MONITOR_OWNER = 51;
  
  /**
   * Thread has been interrupted
   */
  int ERROR_INTERRUPT = 52;
  
  /**
   * Invalid class format
   */
  int ERROR_INVALID_CLASS_FORMAT = 60;
  
  /**
   * Circular class definition
   */
  int ERROR_CIRCULAR_CLASS_DEFINITION = 61;
  
  /**
   * Verification error
   */
  int ERROR_FAILS_VERIFICATION = 62;
  
  /**
   * Adding methods has not been implemented
   */
  int ERROR_ADD_METHOD_NOT_IMPLEMENTED = 63;
  
  /**
   * Schema change has not been implemented
   */
  int ERROR_SCHEMA_CHANGE_NOT_IMPLEMENTED = 64;
  
  /**
   * Invalid state
   */
  int ERROR_INVALID_TYPESTATE = 65;
  
  /**
   * Hierarchy change has not been implemented
   */
  int ERROR_HIERARCHY_CHANGE_NOT_IMPLEMENTED = 66;
  
  /**
   * Deleting methods has not been implemented
   */
  int ERROR_DELETE_METHOD_NOT_IMPLEMENTED = 67;
  
  /**
   * Unsupported version
   */
  int ERROR_UNSUPPORTED_VERSION = 68;
  
  /**
   * Names don't match
   */
  int ERROR_NAMES_DONT_MATCH = 69;
  
  /**
   * Class modifiers change has not been implemented
   */
  int ERROR_CLASS_MODIFIERS_CHANGE_NOT_IMPLEMENTED = 70;
  
  /**
   * Method modifiers change has not been implemented
   */
  int ERROR_METHOD_MODIFIERS_CHANGE_NOT_IMPLEMENTED = 71;
  
  /**
   * Functionality has not been implemented
   */
  int ERROR_NOT_IMPLEMENTED = 99;
  
  /**
   * Null pointer
   */
  int ERROR_NULL_POINTER = 100;
  
  /**
   * Desired information is not available
   */
  int ERROR_ABSENT_INFORMATION = 101;
  
  /**
   * Invalid event type
   */
  int ERROR_INVALID_EVENT_TYPE = 102;
  
  /**
   * Error code 103, which errorName does not name
   */
  int ERROR_ID_103 = 103;
  
  /**
   * Out of memory
   */
  int ERROR_OUT_OF_MEMORY = 110;
  
  /**
   * Access denied
   */
  int ERROR_ACCESS_DENIED = 111;
  
  /**
   * VM already exited
   */
  int ERROR_VM_DEAD = 112;
  
  /**
   * Internal failure
   */
  int ERROR_INTERNAL = 113;
  
  /**
   * Unattached Thread
   */
  int ERROR_UNATTACHED_THREAD = 115;
  
  /**
   * invalid tag
   */
  int ERROR_INVALID_TAG = 500;
  
  /**
   * Already invoking
   */
  int ERROR_ALREADY_INVOKING = 502;
  
  /**
   * Invalid index
   */
  int ERROR_INVALID_INDEX = 503;
  
  /**
   * Invalid length
   */
  int ERROR_INVALID_LENGTH = 504;
  
  /**
   * Invalid string
   */
  int ERROR_INVALID_STRING = 506;
  
  /**
   * Invalid class loader
   */
  int ERROR_INVALID_CLASS_LOADER = 507;
  
  /**
   * Invalid array
   */
  int ERROR_INVALID_ARRAY = 508;
  
  /**
   * Cannot load transport library
   */
  int ERROR_TRANSPORT_LOAD = 509;
  
  /**
   * Cannot initialize specified transport
   */
  int ERROR_TRANSPORT_INIT = 510;
  
  /**
   * Native method
   */
  int ERROR_NATIVE_METHOD = 511;
  
  /**
   * Invalid count
   */
  int ERROR_INVALID_COUNT = 512;
  
}
