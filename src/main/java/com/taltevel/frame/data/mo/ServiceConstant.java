/*
 * Collects the service names a client can call, each a dot-separated string naming a domain and an
 * action, such as "user.login.teacher". A name is passed to JSONUtil.moAddServiceMessage as
 * serMethod, which writes it into both the service and the method fields of the outgoing envelope.
 * The names cover announcements, classes, teachers, user accounts, chat, push subscription and
 * demo messages.
 */
package com.taltevel.frame.data.mo;

/**
 * Several actions come in paired forms ending in ".teacher" or ".relative", matching the
 * Auth_Teacher and Auth_Relative permissions in EnumConstant, so the caller picks the form for the
 * current user's role. Because the server tells services apart by these exact strings, a name must
 * not be changed on the client alone, and a new service needs a new constant whose value matches
 * the server's spelling exactly, including its dots and letter case.
 */
public class ServiceConstant {

    /** 公告列表 */
    public static final String ANNOUNCE_LIST = "announce.list";

    /** 公告阅读详情 */
    public static final String ANNOUNCE_VIEW = "announce.view";

    /** 公告回复 */
    public static final String ANNOUNCE_REPLY = "announce.reply";

    /** 转发公告 */
    public static final String ANNOUNCE_TRANSFER = "announce.transfer";
    
    /** 公告通知 */
    public static final String ANNOUNCE_NOTIFY = "announce.notify";

    /** 公告详情 */
    public static final String ANNOUNCE_DETAIL = "announce.detail";

    /** 班级列表 */
    public static final String CLASSES_LIST = "classes.list";

    /** 教师列表 */
    public static final String TEACHER_LIST = "teacher.list";

    /** 登录(老师) */
    public static final String USER_LOGIN_TEACHER = "user.login.teacher";
    
    /** 注销登录 */
    public static final String USER_LOGOUT = "user.logout";

    /** 登录(亲友) */
    public static final String USER_LOGIN_RELATIVE = "user.login.relative";
    
    /** 注册 */
    public static final String USER_REGISTER = "user.register";

    /** 获取在线状态 */
    public static final String USER_STATUS = "user.status";

    /** 查询签名 */
    public static final String USER_SIGN = "user.sign";

    /** 绑定昵称 */
    public static final String USER_NICK = "user.nick";

    /** 发送手机验证码 */
    public static final String USER_PHONE_SMS = "user.phone.sms";

    /** 修改手机号 */
    public static final String USER_PHONE_CHANGE = "user.phone.change";
    
    /** 修改邮箱*/
    public static final String USER_EMAIL_CHANGE = "user.email.change";

    /** 修改密码 */
    public static final String USER_PASSWORD_CHANGE = "user.password.change";

    /** 重置密码 */
    public static final String USER_PASSWORD_RESET = "user.password.reset";

    /** 获取用户首页 */
    public static final String USER_HOME = "user.home";

    /** 发送密码短信验证码 */
    public static final String USER_PASSWORD_SMS = "user.password.sms";

    /** 修改个人信息 */
    public static final String USER_INFO_UPDATE = "user.info.update";

    /** 修改头像 */
    public static final String USER_AVATAR = "user.avatar";

    /** 意见反馈 */
    public static final String USER_FEEDBACK = "user.feedback";

    /** 新消息(发往老师) */
    public static final String CHAT_NEWMSG_TEACHER = "chat.newmsg.teacher";

    /** 回复 */
    public static final String CHAT_REPLY = "chat.reply";

    /** 新消息(发往亲友) */
    public static final String CHAT_NEWMSG_RELATIVE = "chat.newmsg.relative";

    /** 发送(发往老师) */
    public static final String CHAT_SUBMIT_TEACHER = "chat.submit.teacher";

    /** 发送(发往亲友) */
    public static final String CHAT_SUBMIT_RELATIVE = "chat.submit.relative";

    /** 接收推送消息 */
    public static final String PUSH_SUBSCRIBE = "push.subscribe";

    /** 取消接受推送消息 */
    public static final String PUSH_UNSUBSCRIBE = "push.unsubscribe";
    
    /** 测试demo消息 */
    public static final String DEMO_MSG = "demo.msg";
    
    /** 测试demo二进制消息 */
    public static final String DEMO_MSG_BINARY = "demo.msg.binary";
}
