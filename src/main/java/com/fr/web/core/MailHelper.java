/*
 * Sends mail through JavaMail using SMTP settings kept in one static Properties object.
 * setSMTPHost fills that object, and each shorter send overload passes null for the missing cc,
 * bcc, attachment or content type until the eight-argument send is reached. That send builds a
 * session and authenticator from the stored settings and assembles a multipart message with the
 * text first and attachments after. It then connects and delivers to the combined TO, CC and BCC
 * list. setSMTPHost must run before the first send, and its values apply to every later send from
 * any caller.
 */
package com.fr.web.core;

import com.fr.base.Inter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 *	MailHelper 是Report的辅助类， 简化发送邮件
 */
public class MailHelper {
	
    /**
     * Shared by all callers. Each setSMTPHost call overwrites the keys it sets, but SSL keys
     * written once stay in place for later calls made with SSL off.
     */
    private static Properties mailProperties = new Properties();
    //需要使用SSL连接的SMTP服务器
    private static List sslMailServerList = new ArrayList();

    static{
        // This is the only host preset for SSL, and the three-argument setSMTPHost checks against
        // it.
        sslMailServerList.add("smtp.gmail.com");
    }
    
    /**
     * @param host
     * 			 服务器
     * @param username
     * 			 用户名
     * @param password
     * 		  密码
     */
    public static void setSMTPHost(String host, String username, String password) {
	    boolean sslFlag = false;
	    
	    // List.contains makes this an exact, case-sensitive match, so a host name that differs in
	    // case or has padding gets SSL off.
	    if(sslMailServerList.contains(host)){
	        sslFlag = true;
	    }
	    
	    setSMTPHost(host, username, password, sslFlag);
    }
    

    /**
     * @param host
     * 			 服务器
     * @param username
     * 			 用户名
     * @param password
     * 		  	 密码
     * @param sslFlag
     * 	         smtp的激活，链接ssl
     */
    public static void setSMTPHost(String host, String username, String password, boolean sslFlag) {
        // Properties rejects null values, so a null host here, or a null username or password
        // below, throws NullPointerException.
        mailProperties.put("mail.smtp.host", host);
        mailProperties.put("mail.transport.protocol", "smtp");    //protocol
        if(sslFlag) {
	        // SSL is applied through the socket factory; fallback false stops JavaMail from
	        // retrying with a plain socket.
	        mailProperties.setProperty("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
	        mailProperties.setProperty("mail.smtp.socketFactory.fallback", "false");
	        //port=465 启用ssl后的端口
	        //用socket方式时用socketFactory.port  简单的smtp端口设置smtp.port
	        mailProperties.setProperty("mail.smtp.port", "465");
	        mailProperties.setProperty("mail.smtp.socketFactory.port", "465");
        }
        // Authentication is always requested, and the user and password stored next are what send
        // hands to its authenticator.
        mailProperties.put("mail.smtp.auth", "true");    //authentication
        mailProperties.put("mail.user", username);
        mailProperties.put("mail.password", password);
    }
    

    public void sendSimpleEmail(String destination) {
        
    }
    
    
    /**
     * 发送邮件
     * 
     *  @param to	
     *  			发给谁
     *  @param from	
     *  			抬头，做一个别名
     *  @param subject 
     *  			邮件主题
     *  @param content 
     *  			邮件内容
     *  @throws MessagingException 
     *  		 java Mail内部异常
     */
    public static void send(String to, String from, String subject, String content) throws MessagingException {
    	// A null attachment matches no branch in the full send, so nothing is attached.
    	send(to, from, subject, content, null);
    }

    
    /**
     * 发送邮件
     * 
     *  @param to	
     *  			发给谁
     *  @param from	
     *  			抬头，做一个别名
     *  @param subject 
     *  			邮件主题
     *  @param content 
     *  			邮件内容
     *  @param attachment 
     *  			组件，是个集合，目前允许文件、文件数组和路径数组
     *  @throws MessagingException 
     *  		 java Mail内部异常
     */
    public static void send(String to, String from, String subject, String content, Object attachment) throws MessagingException {
        send(to, null, null, from, subject, content, attachment);
    }


	/**
	 * 发送邮件
	 * 
	 *  @param to	
	 *  			发给谁
	 *  @param cc	
	 *  			抄给谁
	 *  @param bcc	
	 *  			秘密抄给谁
	 *  @param from	
	 *  			抬头，做一个别名
	 *  @param subject 
	 *  			邮件主题
	 *  @param content 
	 *  			邮件内容
	 *  @param attachment 
	 *  			组件，是个集合，目前允许文件、文件数组和路径数组
	 *  @throws MessagingException 
	 *  		 java Mail内部异常
	 */
	public static void send(String to, String cc, String bcc, String from, String subject, String content, Object attachment) throws MessagingException {
		// A null contentType makes the body plain text.
		send(to, cc, bcc, from, subject, content, attachment, null);
	}
	
	
    /**
     * 发送邮件
     * 
     *  @param to	
     *  			发给谁
     *  @param cc	
     *  			抄给谁
     *  @param bcc	
     *  			秘密抄给谁
     *  @param from	
     *  			抬头，做一个别名
     *  @param subject 
     *  			邮件主题
     *  @param content 
     *  			邮件内容
     *  @param attachment 
     *  			组件，是个集合，目前允许文件、文件数组和路径数组
     *  @param contentType 邮件内容类型，可为null
     *  @throws MessagingException 
     *  		 java Mail内部异常
     */
	public static void send(String to, String cc, String bcc, String from, String subject, String content, Object attachment, String contentType) throws MessagingException {
		//使用 setSMTPHost 设置的 mailProperties
		Session session = Session.getInstance(mailProperties, 
		        new MailAuthenticator(mailProperties.getProperty("mail.user"), mailProperties.getProperty("mail.password")));
		// The message is bound to a session built for this call from the current mailProperties,
		// so a setSMTPHost change takes effect on the next send.
		Message message = new MimeMessage(session);
		
		//收件人、抄送人、暗送人
		if(to != null && to.length() > 0) {
            // Null or empty recipient strings are skipped; parse takes a comma-separated list and
            // throws AddressException on malformed input.
            message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        }
        if(cc != null && cc.length() > 0) {
            message.setRecipients(Message.RecipientType.CC, InternetAddress.parse(cc));
        }
        if(bcc != null && bcc.length() > 0) {
            message.setRecipients(Message.RecipientType.BCC, InternetAddress.parse(bcc));
        }
        
        //发件人
        if(from != null && from.length() > 0) {
        	message.setFrom(new InternetAddress(from));
        } else {
        	Inter.getLocText("HTML-Report_Mail_Server");
        }
		//邮件实体
		MimeBodyPart mimeBodyPart = new MimeBodyPart();
		// With a type such as text/html the content is sent as that MIME type; without one,
		// setText makes it plain text.
		if(contentType == null) {
			mimeBodyPart.setText(content);
		} else {
			mimeBodyPart.setContent(content, contentType);
		}
		
		// The text part is added first, so attachments follow it in order.
		Multipart multipart = new MimeMultipart();
		multipart.addBodyPart(mimeBodyPart);
		
		message.setSubject(subject);
		message.setContent(multipart);
	
		message.setSentDate(new Date()); //发送时间
		
		//附件搞定
		if(attachment instanceof File){
		    File file = (File)attachment;
			if(file != null && file.exists()) {
				MimeBodyPart fileMimeBodyPart = new MimeBodyPart();
				FileDataSource fds = new FileDataSource(file);
				fileMimeBodyPart.setDataHandler(new DataHandler(fds));
				fileMimeBodyPart.setFileName(file.getName());
				
				multipart.addBodyPart(fileMimeBodyPart);
			}
		}else if(attachment instanceof File[]){
		    File[] files = (File[])attachment;
		    for(int i=0; i<files.length; i++){
		        MimeBodyPart fileMimeBodyPart = new MimeBodyPart();
				FileDataSource fds = new FileDataSource(files[i]);
				fileMimeBodyPart.setDataHandler(new DataHandler(fds));
				fileMimeBodyPart.setFileName(files[i].getName());
				
				multipart.addBodyPart(fileMimeBodyPart);
		    }
		}else if(attachment instanceof String[]){
		    String[] fileNames = (String[])attachment;
		    for(int i=0; i<fileNames.length; i++){
		        MimeBodyPart fileMimeBodyPart = new MimeBodyPart();
				FileDataSource fds = new FileDataSource(fileNames[i]);
				fileMimeBodyPart.setDataHandler(new DataHandler(fds));
				// The whole path string becomes the attachment name, while the File branches use
				// only the file's own name.
				fileMimeBodyPart.setFileName(fileNames[i]);
				
				multipart.addBodyPart(fileMimeBodyPart);
		    }
		}
		
		// saveChanges updates the MIME headers from the assembled content before transmission.
		message.saveChanges();
		
		
		//发送
	    Transport transport = session.getTransport("smtp");  //protocol
	    // connect() without arguments takes host and user from the session properties and the
	    // password from the session's authenticator. SSL, when configured, still applies through
	    // the socket factory keys even though the protocol name stays smtp.
	    transport.connect();
	
	    // getRecipients returns null for an absent header, so each list falls back to an empty
	    // array to keep the copies below valid.
	    Address[] toAddresses = message.getRecipients(Message.RecipientType.TO);
	    if(toAddresses == null){
	    	toAddresses = new Address[0];
	    }
	    Address[] ccAddresses = message.getRecipients(Message.RecipientType.CC);
	    if(ccAddresses == null){
	    	ccAddresses = new Address[0];
	    }
	    Address[] bccAddresses = message.getRecipients(Message.RecipientType.BCC);
	    if(bccAddresses == null){
	    	bccAddresses = new Address[0];
	    }
	    // Envelope recipients go in the order TO, CC, BCC. For example, 2 TO, 0 CC and 1 BCC give
	    // an array of 3 with the BCC address at index 2; BCC recipients get the mail only because
	    // they are in this list.
	    Address[] all = new Address[toAddresses.length + ccAddresses.length + bccAddresses.length];
	    System.arraycopy(toAddresses, 0, all, 0, toAddresses.length);
	    System.arraycopy(ccAddresses, 0, all, toAddresses.length, ccAddresses.length);
	    System.arraycopy(bccAddresses, 0, all, toAddresses.length + ccAddresses.length, bccAddresses.length);
	    
	    // close runs in finally, so the connection is released even when sending throws.
	    try {
	        transport.sendMessage(message, all);//真正发向地址
	    } finally {
	        transport.close();
	    }
    }
    
}
