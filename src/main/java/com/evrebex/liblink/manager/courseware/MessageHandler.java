/*
 * Contract for courseware handlers: process one command and report whether it was consumed.
 */
package com.evrebex.liblink.manager.courseware;

import com.evrebex.liblink.model.JsonCommand;

public interface MessageHandler {
  boolean handleCommand(JsonCommand json);

}
