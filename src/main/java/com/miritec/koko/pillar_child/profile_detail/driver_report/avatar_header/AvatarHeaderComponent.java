/*
 * Injection entry point that fills an AvatarHeaderBuilder's dependency fields.
 */
package com.miritec.koko.pillar_child.profile_detail.driver_report.avatar_header;

public interface AvatarHeaderComponent {
    void injectMembers(AvatarHeaderBuilder builder);
}
