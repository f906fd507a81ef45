package com.miot.api;

import com.miot.common.exception.MiotException;
import com.miot.common.people.People;

/** Stand-in for the SDK's people manager: keeps the signed-in People. */
public class PeopleManager {
    private People people;

    public void savePeople(People people) throws MiotException {
        if (people == null) {
            throw new MiotException("no people to save");
        }
        this.people = people;
    }

    public People getPeople() {
        return people;
    }

    public boolean isLogin() {
        return people != null;
    }

    public void deletePeople() throws MiotException {
        people = null;
    }
}
