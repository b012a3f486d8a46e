package com.xy.superbooster.util;

/**
 * 运行shell命令的类
 */
public class ShellCommand {
    private static ShellCommand instance = null;
    
    /**
     * 描述运行用户的类型
     * User 用户
     * Super user 超级用户
     */
    public enum UserTypeForRunCommandInShell
	{
		/**
		 * There are only two kinds. Code that switches on this type must handle both.
		 */
		ROOT, NONROOT
	}
}
