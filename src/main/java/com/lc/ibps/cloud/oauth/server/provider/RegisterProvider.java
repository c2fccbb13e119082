/*
 * Spring REST endpoints under /user for phone-based self-registration: a register-mode flag, a
 * lookup by mobile, password change, registration, password reset and SMS code sending. sendSms
 * must run first: it generates a 6-digit code, sends it by SMS and keeps it in Redis for three
 * minutes under a key built from MOBILE_KEY and the mobile number. register and resetPasswd then
 * read that same key to check the code the user submits. Each endpoint catches its exceptions and
 * returns an APIResult with state ERROR_SYSTEM_AUTH and a cause, rather than letting the exception
 * reach the caller. sendSms picks one of two SMS client paths from the sms.model property.
 */
package com.lc.ibps.cloud.oauth.server.provider;

import com.aliyuncs.DefaultAcsClient;
import com.aliyuncs.IAcsClient;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsRequest;
import com.aliyuncs.dysmsapi.model.v20170525.SendSmsResponse;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.http.MethodType;
import com.aliyuncs.profile.DefaultProfile;
import com.aliyuncs.profile.IClientProfile;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.org.exception.OrgException;
import com.lc.ibps.base.core.encrypt.EncryptUtil;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.framework.constraint.ValidationGroup;
import com.lc.ibps.base.web.util.CaptchaUtils;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.redis.utils.RedisUtil;
import com.lc.ibps.register.constants.RegDBConstants;
import com.lc.ibps.register.domain.RegData;
import com.lc.ibps.register.persistence.entity.RegDataPo;
import com.lc.ibps.register.vo.ChangePasswdVo;
import com.taobao.api.ApiException;
import com.taobao.api.DefaultTaobaoClient;
import com.taobao.api.TaobaoClient;
import com.taobao.api.request.AlibabaAliqinFcSmsNumSendRequest;
import com.taobao.api.response.AlibabaAliqinFcSmsNumSendResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.concurrent.TimeUnit;

import javax.validation.Valid;

import net.sf.json.JSONObject;

import org.hibernate.validator.constraints.NotBlank;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "用户中心", value = "注册")
@RestController
@RequestMapping("/user")
@Validated
public class RegisterProvider extends  BaseProvider{

    /**
     * Prefix that appConfig.getRedisKey combines with a mobile number, so the key written by the
     * send helpers is the one register and resetPasswd read.
     */
    private static final String MOBILE_KEY = "register_mobile";
    /**
     * Lifetime of a stored code, in minutes: a code sent at 10:00 can be read until 10:03, after
     * which the lookups return null.
     */
    private static final int expired = 3;

    /**
     * 注册状态
     */
    @ApiOperation(value = "是否注册模式", notes = "是否注册模式")
    @RequestMapping(value = "open", method = RequestMethod.GET)
    public APIResult<Boolean> open() {
        APIResult<Boolean> result = new APIResult<>();
        try {
            // Returns the static flag directly; the catch below follows the same pattern as the
            // other endpoints.
            result.setData(RegDBConstants.REGISTER_ENABLED);
        } catch (Exception e) {
            result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
            result.setCause(ExceptionUtil.analysisCause(e));
            logger.error("注册状态获取失败", e);
        }
        return result;
    }


    /**
     * 获取注册信息
     */
    @ApiOperation(value = "获取注册信息", notes = "获取注册信息")
    @RequestMapping(value = "register/get", method = RequestMethod.GET)
    public APIResult<RegDataPo> get(
            @ApiParam(name = "mobile", value = "手机号码", required = true) @RequestParam(name = "mobile", required = true) String mobile) {
        APIResult<RegDataPo> result = new APIResult<>();
        try {
            // When registration is disabled, no data is set and the result keeps its default
            // state.
            if (RegDBConstants.REGISTER_ENABLED) {
                RegDataPo regDataPo = regDataRepository.getByMobile(mobile);
                if (regDataPo != null) {
                    // Clears the password on the returned object so the stored password value is
                    // not part of the response.
                    regDataPo.setPassWd(null);
                }
                result.setData(regDataPo);
            }
        } catch (Exception e) {
            result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
            result.setCause(ExceptionUtil.analysisCause(e));
            logger.error("注册状态获取失败", e);
        }
        return result;
    }

    /**
     * 修改用户密码
     *
     * @param changePasswdVo 修改密码Vo
     */
    @ApiOperation(value = "修改密码", notes = "修改密码")
    @RequestMapping(value = "register/change/passwd", method = RequestMethod.POST)
    public APIResult<Void> changePassword(@ApiParam(name = "changePasswdVo", value = "用户修改密码对象", required = true) @RequestBody(required = true) @Valid ChangePasswdVo changePasswdVo) {
        APIResult<Void> result = new APIResult<Void>();
        try {

            String[] userIds = changePasswdVo.getUserIds();

            String primitivePassword = changePasswdVo.getPrimitivePassword();
            String newPassword = changePasswdVo.getNewPassword();
            String repeatPassword = changePasswdVo.getRepeatPassword();

            // The submitted original password is hashed with SHA-256 and compared with the stored
            // value, so the stored value must be in that hashed form for the check to pass.
            String enPassword = EncryptUtil.encryptSha256(primitivePassword);
            // Only the first id in the array is used; a missing record or an empty array raises an
            // exception that the catch turns into an error result.
            RegDataPo regPo = regDataRepository.get(userIds[0]);
            if (!enPassword.equals(regPo.getPassWd())) {
                throw new OrgException("您输入的原始密码不正确");
            }

            // Checks run in order: original password, then repeat match, then new differs from
            // original; the first failure decides the message.
            if (!newPassword.equals(repeatPassword)) {
                throw new OrgException("您修改的密码和重复密码不相同");
            }

            if (primitivePassword.equals(newPassword)) {
                throw new OrgException("您修改的密码和原始密码相同");
            }
            regPo.setPassWd(newPassword);
            RegData regData = regDataRepository.newInstance(regPo);
            // The domain object built from the updated po performs the write.
            regData.updatePasswd();
        } catch (Exception e) {
            result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
            result.setCause("用户修改密码失败," + ExceptionUtil.analysisCause(e));
            logger.error("用户修改密码失败", e);
        }
        return result;
    }


    /**
     * 注册信息
     *
     * @param regDataPo 注册信息对象
     */
    @ApiOperation(value = "注册", notes = "传入注册对象")
    @RequestMapping(value = "register", method = RequestMethod.POST)
    public APIResult<Void> register(@ApiParam(name = "regDataPo", value = "用户注册对象", required = true) @RequestBody(required = true) @Validated(value = {ValidationGroup.Create.class}) RegDataPo regDataPo) {
        APIResult<Void> result = new APIResult<Void>();
        try {
            String code = regDataPo.getValidCode();
            // A null value means no code was sent for this mobile, the three-minute lifetime
            // passed, or the code was sent to a different number.
            String validCode = RedisUtil.redisTemplateString.opsForValue().get(appConfig.getRedisKey(MOBILE_KEY, regDataPo.getMobile()));
            if (validCode == null) {
                throw new BaseException("验证码已过期或手机号码与验证码手机不匹配");
            }
            // The comparison ignores case; because codes are numeric, this only matters for the
            // null check on the submitted value.
            if (!validCode.equalsIgnoreCase(code)) {
                throw new BaseException("验证码不正确");
            }

            regDataRepository.isExist(regDataPo.getMobile());

            RegData regData = regDataRepository.newInstance(regDataPo);
            // Creation runs only after the code check passes and the existence check on the mobile
            // returns.
            regData.create();

            // The code is deleted only after a successful create, because any exception above
            // skips this line; this keeps the same code from completing a second registration.
            RedisUtil.redisTemplateString.delete(appConfig.getRedisKey(MOBILE_KEY, regDataPo.getMobile()));

            result.setMessage("用户注册成功");
        } catch (Exception e) {
            result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
            result.setCause("用户注册失败," + ExceptionUtil.analysisCause(e));
            logger.error("注册信息失败", e);
        }
        return result;
    }

    /**
     * 重置密码
     *
     * @param regDataPo 注册信息对象
     */
    @ApiOperation(value = "重置密码-用户注册使用", notes = "传入注册对象")
    @RequestMapping(value = "reset/passwd", method = RequestMethod.POST)
    public APIResult<Void> resetPasswd(@ApiParam(name = "regDataPo", value = "用户注册对象", required = true) @RequestBody(required = true)
                                           @Validated(value = {ValidationGroup.Update.class}) RegDataPo regDataPo) {
        APIResult<Void> result = new APIResult<Void>();
        try {
            String code = regDataPo.getValidCode();
            String validCode = RedisUtil.redisTemplateString.opsForValue().get(appConfig.getRedisKey(MOBILE_KEY, regDataPo.getMobile()));
            if (validCode == null) {
                throw new BaseException("验证码已过期或手机号码与验证码手机不匹配");
            }
            if (!validCode.equalsIgnoreCase(code)) {
                throw new BaseException("验证码不正确");
            }

            // Keeps the new password from the request, then replaces regDataPo with the stored
            // record so the other fields come from the database.
            String pwd = regDataPo.getPassWd();
            regDataPo = regDataRepository.getByMobile(regDataPo.getMobile());
            // For an unknown mobile, getByMobile gives null and this call throws, so the method
            // ends in the catch with an error result.
            regDataPo.setPassWd(pwd);

            RegData regData = regDataRepository.newInstance(regDataPo);
            regData.updatePasswd();

            result.setMessage("密码重置成功");
        } catch (Exception e) {
            result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
            result.setCause("密码重置失败," + ExceptionUtil.analysisCause(e));
            logger.error("密码重置失败", e);
        }
        return result;
    }


    /**
     * 发送验证码
     *
     * @param mobile 手机号码
     */
    @ApiOperation(value = "发送验证码", notes = "传入注册对象")
    @RequestMapping(value = "send/sms", method = RequestMethod.GET)
    public APIResult<Void> sendSms(@NotBlank(message = "{com.lc.ibps.user.mobile}") @ApiParam(name = "mobile", value = "手机号码", required = true) @RequestParam(name = "mobile", required = true) String mobile,
                                   @ApiParam(name = "forget", value = "是否重置密码", required = true) @RequestParam(name = "forget", required = true) boolean forget) {
        APIResult<Void> result = new APIResult<Void>();
        try {
            // forget=true (reset) needs an existing user; forget=false (register) needs none. For
            // example, forget=false with a mobile already on file fails with "user already
            // registered".
            RegDataPo po = regDataRepository.getByMobile(mobile);
            if (forget && BeanUtils.isEmpty(po)) {
                throw new OrgException("用户不存在！");
            }
            if (!forget && BeanUtils.isNotEmpty(po)) {
                throw new OrgException("用户已注册！");
            }
            // Defaults to "enterprise" when the property is absent; any other value selects the
            // personal path.
            String model = AppUtil.getProperty("sms.model", "enterprise");
            if ("enterprise".equalsIgnoreCase(model)) {
                // The helper's result replaces the local one, so its message or error state is
                // what the caller gets.
                result = enterprise(mobile);
            } else {
                result = personal(mobile);
            }
        } catch (OrgException e) {
            result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
            result.setCause(ExceptionUtil.analysisCause(e));
            logger.error("短信发送失败", e);
        } catch (Exception e) {
            result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
            result.setCause(ExceptionUtil.analysisCause(e));
            logger.error("短信发送失败", e);
        }
        return result;
    }

    //阿里大于短信服务
    private APIResult<Void> personal(String mobile) throws ApiException {
        APIResult<Void> result = new APIResult<Void>();
        // sms.api.mode holds the name of another property, and that property holds the endpoint
        // URL, so switching modes only changes which URL key is read.
        String smsApiMode = AppUtil.getProperty("sms.api.mode");
        String smsApiUrl = AppUtil.getProperty(smsApiMode);
        String smsApiAppkey = AppUtil.getProperty("sms.api.appkey");
        String smsApiSecret = AppUtil.getProperty("sms.api.secret");
        String smsApiType = AppUtil.getProperty("sms.api.type");
        String smsApiSignName = AppUtil.getProperty("sms.api.signName");
        String smsApiTemplateCode = AppUtil.getProperty("sms.api.templateCode");

        // The client gets the URL, app key and secret; each call builds a fresh client from
        // current properties.
        TaobaoClient client = new DefaultTaobaoClient(smsApiUrl, smsApiAppkey, smsApiSecret);
        AlibabaAliqinFcSmsNumSendRequest req = new AlibabaAliqinFcSmsNumSendRequest();
        req.setSmsType(smsApiType);
        req.setSmsFreeSignName(smsApiSignName);
        // Six random digits are placed in the template parameter JSON under "number", which the
        // SMS template is expected to reference.
        String captcha = CaptchaUtils.generateNum(6);
        req.setSmsParamString("{\"number\":\"" + captcha + "\"}");
        req.setRecNum(mobile);
        req.setSmsTemplateCode(smsApiTemplateCode);
        AlibabaAliqinFcSmsNumSendResponse rsp = client.execute(req);
        String body = rsp.getBody();
        // The raw response body is parsed as JSON to decide whether the send succeeded.
        JSONObject smsJsonObj = JSONObject.fromObject(body);
        // Success is judged only by the presence of this top-level key in the body; a body without
        // it is reported as a send failure.
        if (smsJsonObj.containsKey("alibaba_aliqin_fc_sms_num_send_response")) {
            // The code is stored only after a successful send, overwriting any earlier code for
            // the mobile and restarting the three-minute lifetime.
            RedisUtil.redisTemplateString.opsForValue().set(appConfig.getRedisKey(MOBILE_KEY, mobile), captcha, expired, TimeUnit.MINUTES);
            // Masks the number for the log: 13812345678 becomes 138****5678, with characters 3 to
            // 6 hidden.
            logger.info(mobile.substring(0, 3) + "****" + mobile.substring(7) + "：短信验证码已发送");
            result.setMessage("短信发送成功");
        } else {
            result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
            result.setCause("短信发送失败");
        }
        return result;
    }

    //阿里云短信服务
    private APIResult<Void> enterprise(String mobile) throws ClientException {
        APIResult<Void> result = new APIResult<Void>();
        // The enterprise path reads its own enterprise.* property keys, separate from the personal
        // path's keys.
        String smsApiAppkey = AppUtil.getProperty("enterprise.sms.api.appkey");
        String smsApiSecret = AppUtil.getProperty("enterprise.sms.api.secret");
        String smsApiSignName = AppUtil.getProperty("enterprise.sms.api.signName");
        String smsApiTemplateCode = AppUtil.getProperty("enterprise.sms.api.templateCode");

        //设置超时时间-可自行调整
        System.setProperty("sun.net.client.defaultConnectTimeout", "10000");
        System.setProperty("sun.net.client.defaultReadTimeout", "10000");
        String product = "Dysmsapi";
        String domain = "dysmsapi.aliyuncs.com";

        //初始化ascClient,暂时不支持多region（请勿修改）
        IClientProfile profile = DefaultProfile.getProfile("cn-hangzhou",
                smsApiAppkey, smsApiSecret);
        DefaultProfile.addEndpoint("cn-hangzhou", "cn-hangzhou",
                product, domain);
        // A new client is built on every call with the current key and secret.
        IAcsClient acsClient = new DefaultAcsClient(profile);

        SendSmsRequest request = new SendSmsRequest();
        // The request is sent as POST, with the phone, signature, template code and code
        // parameters below.
        request.setMethod(MethodType.POST);
        request.setPhoneNumbers(mobile);
        request.setSignName(smsApiSignName);
        request.setTemplateCode(smsApiTemplateCode);
        // Same six-digit code and "number" parameter format as the personal path, so both paths
        // leave the same kind of value in Redis.
        String captcha = CaptchaUtils.generateNum(6);
        request.setTemplateParam("{\"number\":\"" + captcha + "\"}");

        //hint 此处可能会抛出异常，注意catch
        SendSmsResponse sendSmsResponse = acsClient.getAcsResponse(request);
        // Only a response code of exactly "OK" counts as success; a null code or any other value
        // is reported as a send failure.
        if (sendSmsResponse.getCode() != null && sendSmsResponse.getCode().equals("OK")) {
            RedisUtil.redisTemplateString.opsForValue().set(appConfig.getRedisKey(MOBILE_KEY, mobile), captcha, expired, TimeUnit.MINUTES);
            logger.info(mobile.substring(0, 3) + "****" + mobile.substring(7) + "：短信验证码已发送");
            result.setMessage("短信发送成功");
        } else {
            result.setState(StateEnum.ERROR_SYSTEM_AUTH.getCode());
            result.setCause("短信发送失败");
        }
        return result;
    }

}
