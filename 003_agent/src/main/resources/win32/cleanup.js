// Cleanup relaunch of the agent (AgentRelaunch.setRelaunchForCleanup), run as
// "wscript.exe //e:jscript cleanup.js <dir>..." after the agent has exited, with the directories
// to remove as its arguments (a temporary installer, or an uninstalled agent and its data).
// It removes them and then this temporary copy of itself.
var shell = new ActiveXObject("WScript.Shell");
var fso = new ActiveXObject("Scripting.FileSystemObject");
var args = WScript.Arguments;
for (var i = 0; i < args.length; i++) {
	if (fso.FolderExists(args(i))) {
		shell.Run("cmd.exe /c rmdir /q /s \"" + args(i) + "\"", 0, true);
	}
}
fso.DeleteFile(WScript.ScriptFullName, true);
