// Stand-in for the host's security configuration: an id binder for which both id spaces are the same.
package com.torneno.security;

import com.torneno.security.acl.RoleMap;
import com.torneno.security.acl.RoleMapEntry;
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

      // Fresh entries, as a conversion builds them: a role map read earlier can be stored again.
      @Override
      public RoleMap bindRoleMapFromKToRdbms(RoleMap roleMap) {
        return new RoleMap(roleMap.getEntriesByRole().values().stream()
            .map(e -> new RoleMapEntry(e.getRole(), e.getUsers(), e.getGroups())).toList());
      }
    };
  }
}
