#!/usr/bin/perl
# auth.pl <user>, with the password as the first line of standard input
# Password check run by the scheduler: prints OK when the password is the one
# of the user's account on this machine, else the reason. Reading the account
# password takes the rights to read the shadow password file.
use strict;

my ($user) = @ARGV;
my $password = <STDIN>;
chomp $password if defined $password;
my @account = defined $user ? getpwnam($user) : ();
if (!@account) {
    print "User " . (defined $user ? $user : '') . " is not an account of this machine";
    exit 1;
}
my $hash = $account[1];
if (!defined $password || length($hash) < 2 || crypt($password, $hash) ne $hash) {
    print "Authentication failed for user $user";
    exit 1;
}
print "OK";
exit 0;
