// Stand-in for the host's security configuration: an id binder for which both id spaces are the same.
package com.torneno.security;

import com.torneno.security.acl.RoleMap;
import com.torneno.security.user.service.KdbRdbmsIdBinder;
import com.torneno.type.refs.GroupRef;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class SecuritySpringConfig {

  @Bean
  public KdbRdbmsIdBinder kdbRdbmsIdBinder() {
    return new KdbRdbmsIdBinder() {
      @Override
      public Map<Long, GroupRef> fromRdbmsGroupRefToK(Collection<? extends GroupRef> groupRefs) {
        Map<Long, GroupRef> byId = new LinkedHashMap<>();
        groupRefs.forEach(ref -> byId.put(ref.getId(), ref));
        return byId;
      }

      @Override
      public RoleMap bindRoleMapFromRdbmsToK(RoleMap roleMap) {
        return roleMap;
      }

      @Override
      public RoleMap bindRoleMapFromKToRdbms(RoleMap roleMap) {
        return roleMap;
      }
    };
  }
}
