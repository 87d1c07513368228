/*
 * Push task that, when executed, sends its string through the PushCore singleton under a code
 * picked by the flag.
 */
package com.igexin.push.core.dispatch;

import com.igexin.push.task.PushTask;

public final class FlagSendTask extends PushTask {

  final PushCore pushCore;
  final boolean flag;
  final String value;

  public FlagSendTask(PushCore pushCore, boolean flag, String value) {
    this.pushCore = pushCore;
    this.flag = flag;
    this.value = value;
  }

  @Override
  public final void execute() throws Exception {
    final PushCore core = PushCore.getInstance();
    // A true flag selects code 50 and false selects 49; the send carries this task's id.
    core.send(this.taskId, flag ? 50 : 49, PushCore.access$11600(value));
  }
}
