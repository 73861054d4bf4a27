// Stand-in for the partner login SDK's account (sdk.partner.yahoo.login.api.userinfo.PartnerAccount): the same account as the partner SDK's, which the app's YahooJapanManager reads.
package sdk.partner.yahoo.login.api.userinfo;

public class PartnerAccount extends partnersdk.core.auth.client.model.user.PartnerAccount {

    public PartnerAccount(String userId, String email, String name, String firstFallbackName,
                          String secondFallbackName, String alternateName, String firstFallbackAlternateName,
                          String secondFallbackAlternateName) {
        super(userId, email, name, firstFallbackName, secondFallbackName, alternateName,
                firstFallbackAlternateName, secondFallbackAlternateName);
    }
}
